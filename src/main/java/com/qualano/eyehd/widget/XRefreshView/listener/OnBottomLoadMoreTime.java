/*
 * Declares a single callback that reports whether the content sits at its bottom edge.
 */
package com.qualano.eyehd.widget.XRefreshView.listener;

/** Tells the refresh view whether its content is scrolled to the bottom. */
public interface OnBottomLoadMoreTime {
    boolean isBottom();
}
