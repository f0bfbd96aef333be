/*
 * A window-count change from oldNum to newNum, with placement and play flags.
 */
package com.qualano.eyehd.listener;

public interface WindowNumListener {
    void onWndNumChanged(int oldNum, int newNum, int position, boolean isForce, boolean isPlay, int pageNum);
}
