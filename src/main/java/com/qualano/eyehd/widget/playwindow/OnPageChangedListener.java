/*
 * Callback the grid calls from scrollToPage only when the shown page really changes.
 */
package com.qualano.eyehd.widget.playwindow;

public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid sender, int newPage, int oldPage);
}
