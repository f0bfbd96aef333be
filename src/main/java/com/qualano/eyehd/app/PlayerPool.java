/*
 * Tracks, by global window position, the PlayerCore playing there and the RelativeLayout it draws
 * into. Positions are changed only through the methods here, so the two maps stay in step. Stops
 * are either immediate or posted on the main-looper handler as a StopRunnable, which a caller
 * cancels by removing it from the handler.
 */
package com.qualano.eyehd.app;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.qualano.eyehd.utils.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The players of the window grid by global position, and the layout of the cell each one draws
 * into. A swap moves both, and the grid puts a position's layout back into the cell of that
 * position whenever it rebuilds, so a playing picture follows its player.
 */
public class PlayerPool {
    /** How long a player whose page was left keeps running before its deferred stop. */
    private static final int STOP_DELAY_MS = 3000;

    /**
     * Public so callers can remove a posted StopRunnable and cancel the stop.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public StopRunnable.OnStopListener listener;
    private final ConcurrentHashMap<Integer, PlayerCore> players = new ConcurrentHashMap<Integer, PlayerCore>();
    /**
     * SparseArray is not thread-safe, so the layouts must only be touched on the main thread.
     */
    private final SparseArray<RelativeLayout> rlArray = new SparseArray<RelativeLayout>();

    /** The live map; the same object every time. */
    public Map<Integer, PlayerCore> getPlayer() {
        return players;
    }

    public SparseArray<RelativeLayout> getRLArray() {
        return rlArray;
    }

    /** Forgets every player and layout. Their stops must already be queued. */
    public void clearAll() {
        players.clear();
        rlArray.clear();
    }

    /** Forgets the player at pos without stopping it: it is idle or stopped already. */
    public void clearPlayerAtPos(int pos) {
        players.remove(pos);
        rlArray.remove(pos);
    }

    /** Stops and forgets the player at pos now. */
    public void clearAtPos(int pos) {
        // The player is read before it is forgotten, so it can still be stopped afterwards.
        PlayerCore pc = players.get(pos);
        clearPlayerAtPos(pos);
        if (pc != null) {
            pc.Stop();
        }
    }

    /** Posts r to stop the player at pos later; removing r from the handler cancels it. Without r the stop is immediate. */
    public void clearAtPos(int pos, StopRunnable r) {
        if (r == null) {
            clearAtPos(pos);
        } else {
            // Marked before posting, so the runnable reads as pending for the whole delay.
            r.isRunning = true;
            handler.postDelayed(r, STOP_DELAY_MS);
        }
    }

    /**
     * A missing layout at either position is moved as null, so the other position ends up without
     * one.
     */
    public void swap(int a, int b) {
        Utils.swap(players, a, b);
        RelativeLayout rlA = rlArray.get(a);
        rlArray.put(a, rlArray.get(b));
        rlArray.put(b, rlA);
    }
}
