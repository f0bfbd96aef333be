/*
 * Runnable posted by PlayerPool.clearAtPos to stop one position's player after a delay. When it
 * runs it forgets that position, hands the player to the fragment to be stopped, and then tells
 * the listener.
 */
package com.qualano.eyehd.app;

import com.Player.Core.PlayerCore;
import com.qualano.eyehd.fragment.BaseWindowFragment;

/**
 * A deferred stop of the player at one window position, posted on the pool's handler. isRunning
 * is true while it waits. The player is looked up when it runs, so a swap in between is followed.
 */
public class StopRunnable implements Runnable {
    public boolean isRunning;
    private final PlayerPool pool;
    private final int index;
    private final OnStopListener listener;
    private final BaseWindowFragment frag;

    /** Told which position was stopped. */
    public interface OnStopListener {
        void onStopped(int index);
    }

    public StopRunnable(PlayerPool pool, int index, OnStopListener listener, BaseWindowFragment frag) {
        this.pool = pool;
        this.index = index;
        this.listener = listener;
        this.frag = frag;
    }

    @Override
    public void run() {
        // Cleared first, so the listener already sees the stop as done.
        isRunning = false;
        // Looked up now rather than when it was posted, so it acts on whichever player sits at the
        // position after any swap.
        PlayerCore pc = pool.getPlayer().get(index);
        pool.clearPlayerAtPos(index);
        if (pc != null) {
            // The fragment stops the player, not this runnable; an empty position only notifies
            // the listener.
            frag.addNeedStopedPc(pc);
        }
        if (listener != null) {
            listener.onStopped(index);
        }
    }
}
