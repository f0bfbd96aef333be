/*
 * Two callbacks: each horizontal scroll offset, then one when scrolling ends.
 */
package com.qualano.eyehd.listener;

public interface OnMenuScrollListener {
    void onScroll(int scrollX);

    void onScrollCompeleted();
}
