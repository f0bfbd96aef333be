/*
 * Keeps at most one lifted cell and its position: start raises it, moveBy shifts it, and drop
 * reports a delete or swap before touchUp restores it. listener must be set before start is
 * called, and every end path goes through touchUp.
 */
package com.qualano.eyehd.widget.playwindow;

import android.view.View;

/**
 * The drag-and-drop part of the window grid. A long press lifts a cell, which then follows the
 * finger; dropped on another cell the two windows swap, dropped on the delete area the window is
 * removed. The grid finds the cells and the drop target; this class holds the lifted cell and
 * tells the listener.
 */
public class DragDropGrid {
    private static final float LIFTED_Z = 16;
    private static final float LIFTED_ALPHA = 0.7f;

    OnGestureDetectorListener listener;
    private View cell;
    /**
     * Keeps its last value after a drag ends; only isDragging tells whether a drag is on.
     */
    private int position = -1;

    public interface OnGestureDetectorListener {
        void onDeleted(int pos);

        void onSwapPosition(int dragged, int targetPos);

        /** Every touch on the grid ends here. */
        void up();

        void onDraggedStart();

        void onDraggedEnd();
    }

    boolean isDragging() {
        return cell != null;
    }

    void start(View cell, int position) {
        this.cell = cell;
        this.position = position;
        cell.setTranslationZ(LIFTED_Z);
        cell.setAlpha(LIFTED_ALPHA);
        listener.onDraggedStart();
    }

    /**
     * dx and dy are the total offset from the cell's laid-out place, not a step.
     */
    void moveBy(float dx, float dy) {
        cell.setTranslationX(dx);
        cell.setTranslationY(dy);
    }

    /** target is the global position under the finger, or -1. */
    void drop(int target, boolean onDeleteArea) {
        // The delete area wins over any cell under it; a target of -1 or the cell's own position
        // does nothing.
        if (onDeleteArea) {
            listener.onDeleted(position);
        } else if (target >= 0 && target != position) {
            listener.onSwapPosition(position, target);
        }
        touchUp();
    }

    /** Ends a drag without a drop: the cell goes back to its place. */
    public void touchUp() {
        // Does nothing when no cell is lifted, so it may be called at every touch end;
        // onDraggedEnd fires once per drag.
        if (cell != null) {
            cell.setTranslationX(0);
            cell.setTranslationY(0);
            cell.setTranslationZ(0);
            cell.setAlpha(1);
            cell = null;
            listener.onDraggedEnd();
        }
    }
}
