/*
 * Holds the state every grid-preview screen shares. PlayerPool supplies a map of PlayerCore by
 * global position. Selecting a window sets currentPosition, Constants.selectedPos and mPC, and
 * capture, record and the sound and mic indicators then act on mPC. Per-window state (recording,
 * listening, smart light, label text) lives in sparse arrays keyed by global position, and
 * subclasses supply the layout-specific parts through the abstract methods. onAttach has to run
 * before capture or record, because it fills the album and video folders they write to.
 */
package com.qualano.eyehd.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.adapter.PlayAdapter;
import com.qualano.eyehd.app.PlayerPool;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.ItemPosition;
import com.qualano.eyehd.entity.PlayWindow;
import com.qualano.eyehd.listener.impl.SimpleOperationListener;
import com.qualano.eyehd.task.ThreadPool;
import com.qualano.eyehd.widget.CircleFlowIndicator;
import com.qualano.eyehd.widget.PTZView;
import com.qualano.eyehd.widget.playwindow.PagedDragDropGrid;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Base of the screens that show cameras in a paged window grid: the players by window, the
 * selection, the play mode, and the sound, record and overlay state of each window.
 * <p>
 * Positions: a global position is page * windowNum + index, where index is the window's place on
 * its page. currentPage and mCurrentPos (an index) say which window is selected;
 * currentPosition is its global position.
 */
public abstract class BaseWindowFragment extends PlayBaseFragment {
    /**
     * The tag that record puts on the red mark, so removeRecordeStatusIcon can find that one view
     * in the cell again.
     */
    private static final String RECORD_ICON = "recordIcon";

    public enum PlayMode {
        Other, PTZ, DigitalZoom
    }

    public enum SmartLightMode {
        SMARTLIGHT_OFF, SMARTLIGHT_MANUAL, SMARTLIGHT_AUTO, SMARTLIGHT_NUM
    }

    protected PlayerPool mPlayer = new PlayerPool();
    /** mPlayer's players by global position. */
    protected Map<Integer, PlayerCore> pcList = mPlayer.getPlayer();
    /** The selected window's player; the status poller reads it too. */
    protected volatile PlayerCore mPC;
    protected PlayWindow mPlayWindow;
    protected PagedDragDropGrid mPagedDragDropGrid;
    protected PlayAdapter mPlayAdapter;
    protected int currentPage;
    protected int mCurrentPos;
    protected int currentPosition;
    /** The window whose sound openAudio last handled; isOne makes it handle the window again. */
    protected int lastPos = -1;
    protected boolean isOne;
    protected volatile boolean isRun;
    /** Whether the PTZ overlay is wanted on the selected window. */
    protected boolean isAttach;
    protected volatile PlayMode playMode = PlayMode.Other;
    protected SmartLightMode smartLightMode = SmartLightMode.SMARTLIGHT_OFF;
    public SimpleOperationListener operationListener = new SimpleOperationListener();
    protected SimpleOperationListener mVerticalOperationListener;
    /** Per global position: the cached smart light mode 0-2. */
    protected SparseIntArray smartList = new SparseIntArray();
    /** Per global position: 0 unknown, 1 has a smart light, 2 has none. */
    protected SparseIntArray smartLightAbility = new SparseIntArray();
    /** The recording players by global position. */
    protected SparseArray<PlayerCore> recorderCores = new SparseArray<PlayerCore>();
    /** Per global position: whether the user turned listening on. */
    protected SparseBooleanArray audioList = new SparseBooleanArray();
    /** Per global position: the last state text of the window's label. */
    protected SparseArray<String> lastDes = new SparseArray<String>();
    protected PTZView ptzView;
    protected CircleFlowIndicator indicator;
    protected RelativeLayout bottomLayout;
    protected ViewGroup titleLayout;
    protected PhotoViewAttacher mAttacher;
    /**
     * One shared pool from ThreadPool; addNeedStopedPc queues player stops on it.
     */
    protected ExecutorService executorService = ThreadPool.getInstance().getExecutorService();
    protected String sdCardPath;
    protected String imageDir;
    protected String videoDir;
    protected String imageDirForChannelImg;
    protected MainActivity activity;

    /** The folder the app keeps its files under: the external files folder, or the internal one without it. */
    public static String getSdCardPath(Context context) {
        // getExternalFilesDir returns null when external storage is not available; the internal
        // files folder is used then.
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** Where snapshots go. */
    public static String getAlbumDir(Context context) {
        // Every folder path ends in "/" so that file names can be appended straight onto it.
        return getSdCardPath(context) + "/" + context.getString(R.string.app_name) + "/album/";
    }

    /** Where recordings go. */
    public static String getVideoDir(Context context) {
        return getSdCardPath(context) + "/" + context.getString(R.string.app_name) + "/video/";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Filled on attach, before any view exists, so capture and record always have a folder to
        // pass to the player.
        sdCardPath = getSdCardPath(context);
        imageDir = getAlbumDir(context);
        videoDir = getVideoDir(context);
        ptzView = new PTZView(context);
    }

    public abstract void setFullScreen(boolean isFullScreen);

    /** Selects the window at index currentPos of the current page, to put a device into it. */
    public abstract void selectSingleDevice(int currentPos);

    /** Releases the players at limit and beyond. */
    public abstract void clearMore(int limit);

    /** The layout the window at a global position draws into, or null when it is not shown. */
    public RelativeLayout getPlayItemViewGroup(int position) {
        RelativeLayout rl = null;
        try {
            // getChildAtPos takes a global position. A cell root that is not a RelativeLayout
            // throws ClassCastException here, which the catch turns into a null result.
            RelativeLayout ll = (RelativeLayout) mPagedDragDropGrid.getChildAtPos(position);
            if (ll == null) {
                rl = null;
            } else {
                rl = (RelativeLayout) ll.findViewById(R.id.rl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rl;
    }

    /** Saves a picture of the selected window into the album, while it plays. */
    public void capture() {
        // With no selected player, or a state other than 1, nothing is set and no toast appears.
        if (mPC != null && mPC.GetPlayerState() == 1) {
            mPC.SetAlbumPath(imageDir);
            mPC.SetSnapPicture(true);
            toast(format(getString(R.string.pic_saved), imageDir));
        }
    }

    public void setOperationListener(SimpleOperationListener operationListener1) {
        this.operationListener = operationListener1;
    }

    /** Shows a state text in the label of the window at a global position. */
    public abstract void showState(int position, String des, RelativeLayout rl, int state);

    /** The global position of index on the current page; with isGlobal set, index is one already. */
    public int getGlobalPos(int index, boolean isGlobal) {
        // Example: with 4 windows a page, currentPage 2 and index 1 give 2 * 4 + 1 = 9.
        return isGlobal ? index : currentPage * mPlayWindow.getWindowNum() + index;
    }

    protected boolean isPTZMode() {
        return playMode == PlayMode.PTZ;
    }

    public boolean isZoomMode() {
        return playMode == PlayMode.DigitalZoom;
    }

    protected boolean isOtherMode() {
        return playMode == PlayMode.Other;
    }

    /** Whether the selected window is playing. */
    public boolean isPlaying() {
        // record acts only when this holds; capture checks GetPlayerState instead.
        return mPC != null && mPC.PlayCoreGetCameraPlayerState() == 2;
    }

    /** Shows the selected window's frame rate and bit rate in the title; (0, 0) clears it. */
    protected void setSpeed(int fps, int kbps) {
        // Example: 25 and 512 show "25fps  512kbps"; tvSpeed belongs to the parent class.
        tvSpeed.setText(fps == 0 && kbps == 0 ? "" : fps + "fps  " + kbps + "kbps");
    }

    /**
     * Only the selected window (pos) is heard. When the selection has moved, or isOne asks for it,
     * the window heard before is closed and pos is opened if its listening is on and it is not
     * talking.
     */
    protected void openAudio(int pos) {
        // Example: lastPos 3, pos 5 closes window 3, opens 5 if its listening is on, and stores 5.
        // Calling again with 5 returns at once, unless isOne is set; then 5 is opened again
        // without first being closed.
        if (pos == lastPos && !isOne) {
            return;
        }
        PlayerCore last = pcList.get(lastPos);
        // The lastPos != pos check stops a forced repeat (isOne) from closing the very window it
        // is about to reopen.
        if (last != null && lastPos != pos) {
            last.CloseAudio();
        }
        PlayerCore pc = pcList.get(pos);
        if (pc != null && audioList.get(pos, false) && !pc.GetIsPPT()) {
            pc.OpenAudio();
        }
        // Stored even when pos has no player, so a later call with the same pos returns early.
        lastPos = pos;
        isOne = false;
    }

    /** Shows whether the selected window is heard and whether it is being talked to. */
    protected void correctSoundAndMicStatus() {
        if (mPC != null) {
            // The sound button shows on while the player's voice is not paused; the mic button
            // shows on while it is talking.
            operationListener.operateSound(!mPC.GetIsVoicePause());
            operationListener.operateMic(mPC.GetIsPPT());
        }
    }

    /** Selects the window at a global position on the current page and highlights its cell. */
    protected void changeSelectedWndBGColor(int pos) {
        currentPosition = pos;
        int num = mPlayWindow.getWindowNum();
        // Example: pos 6 with 4 windows a page gives page 1, index 2. A new object is made each
        // time, never an update of the old one.
        Constants.selectedPos = new ItemPosition(pos / num, pos % num, pos);
        // Only the current page's cells are visited, e.g. 4 to 7 for page 1 of 4. A pos on another
        // page leaves every visited cell unselected.
        for (int i = currentPage * num; i < (currentPage + 1) * num; i++) {
            View cell = mPagedDragDropGrid.getChildAtPos(i);
            if (cell != null) {
                cell.setSelected(i == pos);
            }
        }
    }

    /** Removes the record mark of a window; isEnd also ends its recording entry. */
    protected void removeRecordeStatusIcon(int pos, boolean isEnd) {
        RelativeLayout rl = getPlayItemViewGroup(pos);
        if (rl != null) {
            rl.removeView(rl.findViewWithTag(RECORD_ICON));
        }
        // With isEnd false (removeRecordIcon) only the mark goes. The recorderCores entry and the
        // record button state stay as they were.
        if (isEnd) {
            recorderCores.remove(pos);
            // The record button reflects only the selected window, so ending a recording in
            // another window leaves the button alone.
            if (pos == currentPosition) {
                operationListener.operateRecord(false);
            }
        }
    }

    protected void removeRecordIcon(int pos) {
        removeRecordeStatusIcon(pos, false);
    }

    /** isTransparent clears the background; isOpaque false draws the whole bar half transparent. */
    protected void setAlpha(RelativeLayout view, boolean isTransparent, boolean isOpaque) {
        if (isTransparent) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        // setAlpha fades the view together with all its children, not just its background.
        view.setAlpha(isOpaque ? 1f : 0.5f);
    }

    /** Puts the grid above the indicator bar, or (false) lets the bars lie over the grid. */
    protected void setAbove(RelativeLayout indicatorLayout, boolean above) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
        // An anchor of 0 removes the ABOVE rule. setLayoutParams then lays the grid out again with
        // the changed rule.
        lp.addRule(RelativeLayout.ABOVE, above ? indicatorLayout.getId() : 0);
        mPagedDragDropGrid.setLayoutParams(lp);
    }

    /** Stops a player on a background thread. */
    public void addNeedStopedPc(final PlayerCore pc) {
        // Stop runs off the calling thread, so the caller does not wait for it. When it runs
        // relative to other queued tasks depends on the pool.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                pc.Stop();
            }
        });
    }

    /** Sets Constants.playImageViewWidth to a window's width; the callers size their icons from it. */
    protected void iconMeasureLength(Context context, RelativeLayout.LayoutParams lp) {
        // context and lp are not read. Example: a 1080-wide page with 9 windows gives 1080 / 3 =
        // 360. The square root is cut to an int, so 6 windows divide by 2.
        Constants.playImageViewWidth = mPagedDragDropGrid.pageWidth() / (int) Math.sqrt(mPlayWindow.getWindowNum());
    }

    /** Removes the add button of a window's layout; returns whether it had one. */
    public boolean hiddenAddButton(RelativeLayout rl) {
        boolean isHidden = false;
        ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
        if (btAdd != null) {
            btAdd.setVisibility(View.GONE);
            // The view is hidden and also detached, so a second call on the same layout finds
            // nothing and returns false.
            rl.removeView(btAdd);
            isHidden = true;
        }
        return isHidden;
    }

    /** Starts or ends the recording of the selected window, if it is playing. */
    public void record() {
        if (!isPlaying()) {
            return;
        }
        int pos = getGlobalPos(mCurrentPos, false);
        // The player's own recording flag decides whether this call starts or ends recording, so
        // repeated calls toggle it.
        if (mPC.GetIsSnapVideo()) {
            mPC.SetSnapVideo(false);
            removeRecordeStatusIcon(pos, true);
            toast(format(getString(R.string.end_record), videoDir));
        } else {
            mPC.SetVideoPath(videoDir);
            mPC.SetSnapVideo(true);
            // Kept by global position, so removeRecordeStatusIcon(pos, true) can drop the entry
            // when the recording ends.
            recorderCores.put(pos, mPC);
            RelativeLayout rl = getPlayItemViewGroup(pos);
            if (rl != null) {
                ImageView icon = new ImageView(getActivity());
                icon.setTag(RECORD_ICON);
                icon.setImageResource(R.drawable.btn_live_view_record_pre);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Has to run before the size is read, because it refreshes
                // Constants.playImageViewWidth; the mark is a sixth of a window wide, e.g. 60 for
                // 360, and sits in the top right corner.
                iconMeasureLength(getActivity(), lp);
                lp.width = Constants.playImageViewWidth / 6;
                lp.height = Constants.playImageViewWidth / 6;
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl.addView(icon, lp);
            }
            // The button shows recording even when the cell is not on screen and no mark was
            // added.
            operationListener.operateRecord(true);
        }
    }
}
