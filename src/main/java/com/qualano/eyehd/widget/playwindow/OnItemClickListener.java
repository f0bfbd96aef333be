/*
 * One callback from the paged grid for a tapped window, where position equals page times windows
 * per page plus index.
 */
package com.qualano.eyehd.widget.playwindow;

import android.view.ViewGroup;

/**
 * Told when a window of the grid is tapped: its page, its index on the page and its global
 * position.
 */
public interface OnItemClickListener {
    void onItemClick(ViewGroup parent, int page, int index, int position);
}
