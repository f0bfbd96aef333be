/*
 * Rebuilds the paged window grid from scratch on each build call. It decides the page count once,
 * in the constructor, then creates one PlayCell per position across all pages. Each cell reuses
 * the layout the PlayerPool holds for that position, or a fresh one with an empty image. The
 * listener is told the build started before any view work, and that it finished through a
 * main-looper message.
 */
package com.qualano.eyehd.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.PlayerPool;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.PlayWindow;
import com.qualano.eyehd.fragment.PreviewFragment;
import com.qualano.eyehd.listener.onLayoutListener;
import com.qualano.eyehd.widget.MyImageView;
import com.qualano.eyehd.widget.playwindow.PagedDragDropGrid;
import com.qualano.eyehd.widget.playwindow.PlayCell;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the cells of the window grid: windowNum cells per page, each labelled with the name of
 * its device, the selected one highlighted. A position that has a layout in the player pool gets
 * that layout back, with the picture its player draws into, so rebuilding the grid (a new window
 * count, a swap, a resize) keeps every playing window showing.
 */
public class PlayAdapter {
    private final Context context;
    private final PlayWindow playWindow;
    private final PagedDragDropGrid grid;
    private final ConcurrentHashMap<Integer, Device> devices;
    private final PlayerPool pool;
    private final onLayoutListener listener;
    private final boolean isPlay;
    private final int pageCount;
    /** Not View.post: a detached grid would hold the message back until it is attached. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * pageNum is the page count; -1 takes enough pages for the highest device position and the
     * grid's current page, within 64 windows.
     */
    public PlayAdapter(Context context, PlayWindow playWindow, PagedDragDropGrid grid, ConcurrentHashMap<Integer, Device> devices,
                       PlayerPool pool, onLayoutListener listener, boolean isPlay, int pageNum) {
        this.context = context;
        this.playWindow = playWindow;
        this.grid = grid;
        this.devices = devices;
        this.pool = pool;
        this.listener = listener;
        this.isPlay = isPlay;
        // Example with 4 windows, the grid on page 2 and devices up to position 13: last = max(8,
        // 13) = 13, pages = min(13 / 4 + 1, 64 / 4) = min(4, 16) = 4.
        if (pageNum < 0) {
            int num = playWindow.getWindowNum();
            int last = grid.currentPage() * num;
            for (Integer pos : devices.keySet()) {
                last = Math.max(last, pos);
            }
            pageNum = Math.min(last / num + 1, 64 / num);
        }
        pageCount = pageNum;
    }

    public int pageCount() {
        return pageCount;
    }

    /**
     * Replaces the grid's cells. The listener hears onStarted first, and onCompleted from a
     * message posted once the cells are in place, in order with the messages onStarted sends. It
     * does not wait for their layout: the owner waits for onCompleted by re-sending a message to
     * itself, which keeps a test looper from ever reaching the layout pass. The preview's names come
     * from PreviewFragment.mDeviceList as it is now, since the fragment may have replaced the map
     * this adapter was made with; another screen's from the map it gave.
     */
    public void build() {
        int num = playWindow.getWindowNum();
        listener.onStarted(num);
        grid.removeAllViews();
        // Positions are global across pages, so with 4 windows page 1 holds positions 4 to 7.
        for (int pos = 0; pos < pageCount * num; pos++) {
            Device device = (listener instanceof PreviewFragment ? PreviewFragment.mDeviceList : devices).get(pos);
            // A position without a device gets an empty label.
            PlayCell cell = new PlayCell(context, layoutAt(pos), device == null ? "" : device.getDevicename());
            // Only the cell at the shared selected position is highlighted; every other cell
            // starts unselected.
            cell.setSelected(pos == Constants.selectedPos.position);
            grid.addView(cell);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(isPlay);
            }
        });
    }

    /** The pool's layout of pos, taken out of its old cell, or a new one with an empty picture. */
    private RelativeLayout layoutAt(int pos) {
        // A layout that the pool holds already sits in a cell of the previous build.
        RelativeLayout rl = pool.getRLArray().get(pos);
        if (rl == null) {
            rl = new RelativeLayout(context);
            // The fixed ids let later code find the cell's layout and its picture by id.
            rl.setId(R.id.rl);
            MyImageView image = new MyImageView(context);
            image.setId(R.id.preview_image_id);
            rl.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            return rl;
        }
        ((ViewGroup) rl.getParent()).removeView(rl);
        // Overlay buttons carry the position they act on; after a swap that is pos.
        for (int i = 1; i < rl.getChildCount(); i++) {
            View child = rl.getChildAt(i);
            if (child.getTag() instanceof Integer) {
                child.setTag(pos);
            }
        }
        return rl;
    }
}
