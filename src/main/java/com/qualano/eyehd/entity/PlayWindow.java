/*
 * Holds the grid's window count and reports each change to a single listener.
 */
package com.qualano.eyehd.entity;

import com.qualano.eyehd.listener.WindowNumListener;

/**
 * The number of windows a page of the grid shows. Every change is reported to the listener, also
 * when the number stays the same, so a forced rebuild runs through the same path.
 */
public class PlayWindow {
    private int windowNum;
    private WindowNumListener listener;

    public void setListener(WindowNumListener listener) {
        this.listener = listener;
    }

    public int getWindowNum() {
        return windowNum;
    }

    /**
     * The old count is captured before the assignment, so the listener gets both values; for
     * example, going from 4 to 9 calls onWndNumChanged(4, 9, ...). Without a listener the new
     * count is stored silently. windowNum is 0 until the first call.
     */
    public void setWindowNum(int num, int pos, boolean isForce, boolean isPlay, int pageNum) {
        int old = windowNum;
        windowNum = num;
        if (listener != null) {
            listener.onWndNumChanged(old, num, pos, isForce, isPlay, pageNum);
        }
    }
}
