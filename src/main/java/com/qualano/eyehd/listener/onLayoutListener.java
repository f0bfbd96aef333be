/*
 * A start call with a count, then a completion call with a play flag.
 */
package com.qualano.eyehd.listener;

/**
 * Told by the play adapter when the grid starts building its cells and when they are laid out.
 */
public interface onLayoutListener {
    void onStarted(int num);

    void onCompleted(boolean isPlay);
}
