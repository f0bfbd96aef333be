/*
 * Plays back up to four channels in a grid. The device list fills mDeviceList, a start button then
 * creates one PlayerCore per window for recordings or loads each channel's saved .jpg files, and a
 * half-second tick keeps the state labels current and moves the pictures on. The per-window lists
 * (picIsPlayingList, pausePlayList, picFiles, picIndex) are indexed by global window position and
 * must move together whenever windows swap. stopAll clears the flags and rebuilds the grid at four
 * windows, and the bottom bar drives pause, sound, picture stepping and zoom through the public
 * methods. The device list reaches this fragment through mPlaybackFragment.
 */
package com.qualano.eyehd.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.qualano.eyehd.R;
import com.qualano.eyehd.adapter.PlayAdapter;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.PlayWindow;
import com.qualano.eyehd.listener.WindowNumListener;
import com.qualano.eyehd.listener.onLayoutListener;
import com.qualano.eyehd.utils.Utils;
import com.qualano.eyehd.widget.playwindow.DragDropGrid;
import com.qualano.eyehd.widget.playwindow.OnItemClickListener;
import com.qualano.eyehd.widget.playwindow.PagedDragDropGrid;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Plays back the channels chosen in the device list beside the grid, one a window: their
 * recordings on the camera, or (mIsPictureMode) the pictures the app saved of them, one after
 * another. The playback bar (PlayBackBottomMenuPanel) acts on the selected window. The grid shows
 * 4 windows on one page, or while zoomed 1 window a page with the zoomed one shown.
 */
public class PlaybackFragment extends BaseWindowFragment implements WindowNumListener, onLayoutListener,
        View.OnClickListener, OnItemClickListener, DragDropGrid.OnGestureDetectorListener {
    /**
     * Half a second between ticks, so with PIC_TICKS at 4 each picture stays for two seconds.
     */
    private static final int TICK_MS = 500;
    /** A picture stays this many ticks. */
    private static final int PIC_TICKS = 4;
    /**
     * A player state n is labelled STATES[n], so state 2 reads as playing; the tick also uses 2
     * for picture windows, which have no player.
     */
    private static final int[] STATES = {R.string.ready, R.string.connecting, R.string.playing, R.string.connect_fail,
            R.string.stop};
    public static PlaybackFragment mPlaybackFragment;
    public static int mDevClickNum = 1;
    public static boolean mIsPictureMode = false;
    /**
     * True from onDraggedStart until onDraggedEnd.
     */
    public static boolean isDragginggrid = false;
    /** Per window, true while it shows pictures. */
    public static List<Boolean> picIsPlayingList = new ArrayList<Boolean>(Arrays.asList(false, false, false, false));
    /** Per window, true while paused. */
    public List<Boolean> pausePlayList = new ArrayList<Boolean>(Arrays.asList(false, false, false, false));
    /** Per window, the layout of its cell; see refreshRlList. */
    public List<RelativeLayout> rlGroupList = new ArrayList<RelativeLayout>();
    public ImageView ivPicPlay;
    public ImageView ivRecordPlay;
    /** The channel of each window. */
    private ConcurrentHashMap<Integer, Device> mDeviceList = new ConcurrentHashMap<Integer, Device>();
    /** Per window in picture mode: its pictures, and which one it shows. */
    private List<File[]> picFiles = new ArrayList<File[]>(Arrays.asList(new File[4][]));
    private List<Integer> picIndex = new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0));
    private PlayBackBottomMenuPanel bottomMenu;
    private LinearLayout llDevList;
    /**
     * Made with the looper of the thread that builds the fragment, so tick runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Never reset; only its value modulo PIC_TICKS matters.
     */
    private int ticks;

    /** While something plays: the labels follow the players, and the pictures move on. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Cancel on the mobile-data warning stops every window, as in the live preview.
            if (Constants.isCliekedCancel) {
                // The flag is cleared first so one cancel stops the windows once, and the return
                // skips the repost, so the tick ends until a start button posts it again.
                Constants.isCliekedCancel = false;
                stopAll(true, true);
                return;
            }
            ticks++;
            for (Integer pos : mDeviceList.keySet()) {
                PlayerCore pc = pcList.get(pos);
                boolean isPic = picIsPlayingList.get(pos);
                // Pictures move on every fourth tick (ticks 4, 8, 12 and so on) unless the window
                // is paused.
                if (isPic && !pausePlayList.get(pos) && ticks % PIC_TICKS == 0) {
                    showPic(pos, 1);
                }
                RelativeLayout rl = getPlayItemViewGroup(pos);
                if (rl != null && (pc != null || isPic)) {
                    int state = pc == null ? 2 : pc.PlayCoreGetCameraPlayerState();
                    // Only playing windows can show as paused; here showState uses just the text,
                    // not the state number.
                    boolean isPaused = state == 2 && pausePlayList.get(pos);
                    showState(pos, getString(isPaused ? R.string.pause : STATES[state]), rl, isPaused ? 6 : state);
                }
            }
            // A zoomed window that stops leaves the zoom.
            if (isZoomMode() && !isPlaying()) {
                operationListener.operateCloudMode(playMode);
            }
            // Posting again at the end keeps a single pending tick, which stopAll removes.
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPlaybackFragment = this;
        Constants.mIsPlaybackMode = true;
        View view = inflater.inflate(R.layout.fragment_playback, container, false);
        initAppTitle(view, getString(R.string.playback_menu), 5);
        titleLayout = (ViewGroup) view.findViewById(R.id.rl_playback_title);
        llDevList = (LinearLayout) view.findViewById(R.id.rl_playback_dev);
        // A fifth of the screen width, the share that getDesityWidth leaves the list.
        llDevList.getLayoutParams().width = Constants.sWidth / 5;
        ivRecordPlay = (ImageView) view.findViewById(R.id.iv_record_play);
        ivPicPlay = (ImageView) view.findViewById(R.id.iv_pic_play);
        ivRecordPlay.setOnClickListener(this);
        ivPicPlay.setOnClickListener(this);
        mPagedDragDropGrid = (PagedDragDropGrid) view.findViewById(R.id.gv_windows);
        mPagedDragDropGrid.setOnItemClickListener(this);
        mPagedDragDropGrid.setOnGestureDetectorListener(this);
        PlayBackBottomMenuPanel.isPlaybackDevClose = false;
        sizeGrid();
        mPlayWindow = new PlayWindow();
        mPlayWindow.setListener(this);
        // The listener is set first, so this first setWindowNum already reports to this fragment.
        mPlayWindow.setWindowNum(4, 0, true, false, 1);
        bottomMenu = new PlayBackBottomMenuPanel();
        // The bar is a child fragment, and commit only schedules the transaction, so the bar's
        // views may not exist yet when onCreateView returns.
        getChildFragmentManager().beginTransaction().add(R.id.playback_menu_container, bottomMenu).commit();
        return view;
    }

    /** Sizes the grid beside the device list, as the bar does when it leaves full screen. */
    private void sizeGrid() {
        Constants.mDesityWidth = PlayBackBottomMenuPanel.getDesityWidth(getActivity());
        Constants.mDesityHeight = 1.25;
        ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
        // Three quarters of the screen height: 1080 px becomes 810.
        lp.height = Constants.sHeight * 3 / 4;
        mPagedDragDropGrid.setLayoutParams(lp);
    }

    /**
     * Leaving the screen stops it. MainActivity has ended picture mode by then, so while windows
     * show pictures it is put back for the stop, for the bar to end its own picture mode and zoom.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Constants.mIsPlaybackMode = !hidden;
        if (hidden) {
            mIsPictureMode = picIsPlayingList.contains(true);
            onPause();
            mIsPictureMode = false;
            bottomMenu.switchToRecordMode();
        } else {
            sizeGrid();
        }
    }

    /** Stops through the bar's close button, which also leaves a zoom. */
    @Override
    public void onPause() {
        super.onPause();
        // performClick runs the button's listener at once, so the stop is done before onPause
        // returns.
        getView().findViewById(R.id.menu_close_playback).performClick();
    }

    /** What plays stops; the channels chosen in the device list go into the windows from the first, one a window. */
    public void getDeviceListFromLeftList(List<Device> channels) {
        getView().findViewById(R.id.menu_close_playback).performClick();
        // At most four channels are taken: a device with seven channels fills windows 0 to 3, and
        // the rest are left out.
        for (int i = 0; i < channels.size() && i < 4; i++) {
            mDeviceList.put(i, channels.get(i));
        }
        mPlayWindow.setWindowNum(4, 0, true, false, 1);
    }

    /** The start buttons: record playback (ivRecordPlay) or picture playback (ivPicPlay) of every window's channel. */
    @Override
    public void onClick(View v) {
        if (mDeviceList.isEmpty()) {
            toast(R.string.no_channel_selected);
            return;
        }
        // Whatever plays stops first while the channels are kept (canReplay true), so pressing a
        // start button again restarts every window from the beginning.
        stopAll(true, true);
        mIsPictureMode = v == ivPicPlay;
        for (Integer pos : mDeviceList.keySet()) {
            Device device = mDeviceList.get(pos);
            if (mIsPictureMode) {
                startPictures(pos, device);
            } else {
                PlayerCore pc = new PlayerCore(getActivity());
                pc.SetPlayModel(1);
                // The player draws into the window's picture view, which windowImage also puts
                // into the layout pool; getStreamAll() % 2 is 0 or 1 for a non-negative value.
                pc.InitParam(device.getDeviceId(), device.getStreamAll() % 2, windowImage(pos));
                pc.Play();
                // pcList uses the same window keys as mDeviceList, so the tick finds each window's
                // player by its key.
                pcList.put(pos, pc);
            }
        }
        if (mIsPictureMode) {
            bottomMenu.switchToPictureMode();
        } else {
            bottomMenu.switchToRecordMode();
        }
        // Both start buttons stay hidden until stopAll shows them again, and the first tick comes
        // half a second later.
        ivPicPlay.setVisibility(View.GONE);
        ivRecordPlay.setVisibility(View.GONE);
        showIcons();
        handler.postDelayed(tick, TICK_MS);
    }

    /** Shows the first of the pictures the app saved of the channel (album/<channel id>_*.jpg), or says there are none. */
    private void startPictures(int pos, Device device) {
        // With a channel id of 12, the underscore lets 12_a.jpg match while 123_a.jpg does not.
        final String prefix = device.getDeviceId() + "_";
        File[] files = new File(imageDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix) && name.endsWith(".jpg");
            }
        });
        // A missing folder gives null. Either way the window stays out of picture mode and shows
        // only the no-pictures text.
        if (files == null || files.length == 0) {
            showState(pos, getString(R.string.playback_no_pic), getPlayItemViewGroup(pos), 4);
            return;
        }
        // Files are ordered by name; since they share the prefix, the rest of the name decides the
        // order.
        Arrays.sort(files);
        picFiles.set(pos, files);
        picIndex.set(pos, 0);
        picIsPlayingList.set(pos, true);
        showPic(pos, 0);
    }

    /** Shows the picture step places on from the window's current one, going round. */
    private void showPic(int pos, int step) {
        File[] files = picFiles.get(pos);
        // Adding files.length keeps the sum non-negative for step -1: at index 0 of 5 pictures, (0
        // - 1 + 5) % 5 = 4, the last picture. Step 0 draws the current picture again.
        int index = (picIndex.get(pos) + step + files.length) % files.length;
        picIndex.set(pos, index);
        windowImage(pos).setImageBitmap(BitmapFactory.decodeFile(files[index].getPath()));
    }

    /** The picture of a window. Its layout joins the pool, so it stays with the window through rebuilds and swaps. */
    private ImageView windowImage(int pos) {
        RelativeLayout rl = (RelativeLayout) ((ViewGroup) mPagedDragDropGrid.getChildAt(pos)).getChildAt(0);
        mPlayer.getRLArray().put(pos, rl);
        return (ImageView) rl.getChildAt(0);
    }

    /** The bar's record, sound and pause buttons follow the selected window. */
    private void showIcons() {
        // getGlobalPos turns the selected index into a window position. mPC is left pointing at
        // that window's player, or null, for the sound and pause methods.
        int pos = getGlobalPos(mCurrentPos, false);
        mPC = pcList.get(pos);
        operationListener.operateRecord(mPC != null && mPC.GetIsSnapVideo());
        operationListener.operateSound(mPC != null && !mPC.GetIsVoicePause());
        // A picture window counts as playing for the pause button even though it has no player.
        operationListener.operatePauseOrResume((mPC != null || picIsPlayingList.get(pos)) && !pausePlayList.get(pos));
    }

    /** Full screen hides the titles, the tab buttons and the device list and gives the grid the screen's height. */
    public void clickFullScreenButton(boolean isFullScreen) {
        int visibility = isFullScreen ? View.GONE : View.VISIBLE;
        getActivity().findViewById(R.id.rl_title_main).setVisibility(visibility);
        getActivity().findViewById(R.id.ll_btns_vertical_main).setVisibility(visibility);
        titleLayout.setVisibility(visibility);
        // The list also stays hidden outside full screen when the bar's isNeedShowDevList is
        // false.
        llDevList.setVisibility(isFullScreen || !PlayBackBottomMenuPanel.isNeedShowDevList ? View.GONE : View.VISIBLE);
        if (isFullScreen) {
            mPagedDragDropGrid.getLayoutParams().height = Constants.sHeight;
        }
    }

    /** 1 shows the selected window alone, 4 all of them. */
    public void selectWindow(int num) {
        // The selected window's global position is passed, so that with one window a page its own
        // page is the one shown.
        mPlayWindow.setWindowNum(num, getGlobalPos(mCurrentPos, false), false, true, -1);
    }

    @Override
    public void onWndNumChanged(int oldNum, int newNum, int position, boolean isForce, boolean isPlay, int pageNum) {
        // With one window a page, the window's position is its page and the selection on that page
        // is 0; with four, page 0 holds them all and the position is the selection. Zooming window
        // 2 gives page 2 and selection 0.
        currentPage = newNum == 1 ? position : 0;
        mCurrentPos = newNum == 1 ? 0 : position;
        mPagedDragDropGrid.restoreCurrentPage(currentPage);
        // No paging to other windows, nor dragging, on one window: a zoomed picture takes the moves.
        mPagedDragDropGrid.setScrollAble(newNum != 1);
        // 4 / newNum is 4 for a single window and 1 for four windows.
        mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, mDeviceList, mPlayer, this, isPlay,
                4 / newNum);
        mPagedDragDropGrid.setAdapter(mPlayAdapter);
        changeSelectedWndBGColor(position);
        if (isZoomMode() && mAttacher == null) {
            // The zoom attaches PhotoViewAttacher once to the window's picture; setPlayMode
            // releases it when the mode changes.
            mAttacher = new PhotoViewAttacher(windowImage(position));
        }
        showIcons();
    }

    @Override
    public void onStarted(int num) {
    }

    @Override
    public void onCompleted(boolean isPlay) {
        refreshRlList();
    }

    @Override
    public void onItemClick(ViewGroup parent, int page, int index, int position) {
        // index counts within the page and position across the grid; mCurrentPos keeps the index,
        // which getGlobalPos turns back into a window position.
        mCurrentPos = index;
        changeSelectedWndBGColor(position);
        showIcons();
    }

    @Override
    public void onDraggedStart() {
        isDragginggrid = true;
    }

    @Override
    public void onDraggedEnd() {
        isDragginggrid = false;
    }

    @Override
    public void up() {
    }

    /** Never called: the grid shows no delete area here. */
    @Override
    public void onDeleted(int pos) {
    }

    /** A window dropped on another swaps with it, with what it plays. */
    @Override
    public void onSwapPosition(int dragged, int target) {
        // Every per-window record moves with the window: players, channels, picture flags, pause
        // flags, pictures and picture indexes. Leaving one out would show one window's state over
        // another window's channel.
        mPlayer.swap(dragged, target);
        Utils.swap(mDeviceList, dragged, target);
        Collections.swap(picIsPlayingList, dragged, target);
        Collections.swap(pausePlayList, dragged, target);
        Collections.swap(picFiles, dragged, target);
        Collections.swap(picIndex, dragged, target);
        // The dropped window stays selected in its new place.
        mCurrentPos = target;
        mPagedDragDropGrid.notifyDataSetChanged();
        changeSelectedWndBGColor(target);
        showIcons();
    }

    /** Returns whether the mode changed; a zoom ends with it. */
    public boolean setPlayMode(PlayMode mode) {
        if (playMode == mode) {
            return false;
        }
        if (mAttacher != null) {
            mAttacher.cleanup();
            mAttacher = null;
        }
        playMode = mode;
        return true;
    }

    /** Turns the selected window's sound on or off, while it plays; isClose only turns it off. */
    public void OpenOrCloseSound(boolean isClose) {
        if (isPlaying()) {
            // The sound opens only when not told to close and it is paused now, otherwise it
            // closes, so repeated calls with false toggle it: muted opens, open closes.
            boolean isOpen = !isClose && mPC.GetIsVoicePause();
            if (isOpen) {
                mPC.OpenAudio();
            } else {
                mPC.CloseAudio();
            }
            operationListener.operateSound(isOpen);
        }
    }

    /** Pauses the selected window's recordings or pictures, or lets them go on; isPause only pauses. */
    public void pauseOrResumePlay(boolean isPause) {
        int pos = getGlobalPos(mCurrentPos, false);
        if (!isPlaying() && !picIsPlayingList.get(pos)) {
            return;
        }
        // With isPause false this toggles, so a playing window pauses and a paused one plays
        // again; with isPause true a paused window stays paused.
        boolean isPaused = isPause || !pausePlayList.get(pos);
        pausePlayList.set(pos, isPaused);
        // Picture windows have no player, so pausing them only sets the flag the tick checks
        // before moving on.
        if (mPC != null) {
            mPC.Pause(isPaused);
        }
        showState(pos, getString(isPaused ? R.string.pause : R.string.playing), getPlayItemViewGroup(pos), isPaused ? 6 : 2);
        operationListener.operatePauseOrResume(!isPaused);
    }

    public void playPrevPic() {
        showSelectedPic(-1);
    }

    public void playNextPic() {
        showSelectedPic(1);
    }

    private void showSelectedPic(int step) {
        int pos = getGlobalPos(mCurrentPos, false);
        if (picIsPlayingList.get(pos)) {
            showPic(pos, step);
        }
    }

    /** Stops every window and shows the start buttons; canReplay false also forgets the channels. */
    public void stopAll(boolean canReplay, boolean isStop) {
        if (playMode != PlayMode.Other) {
            // The same call the tick makes to leave a zoom.
            operationListener.operateCloudMode(playMode);
        }
        handler.removeCallbacks(tick);
        for (PlayerCore pc : pcList.values()) {
            // Players are handed to addNeedStopedPc rather than stopped here; after that the pool
            // and the recorders are cleared.
            addNeedStopedPc(pc);
        }
        mPlayer.clearAll();
        recorderCores.clear();
        if (!canReplay) {
            mDeviceList.clear();
        }
        // The picture and pause flags clear for all four windows, while picFiles keeps its arrays
        // until the next start replaces them.
        Collections.fill(picIsPlayingList, false);
        Collections.fill(pausePlayList, false);
        ivPicPlay.setVisibility(View.VISIBLE);
        ivRecordPlay.setVisibility(View.VISIBLE);
        // The grid goes back to four windows on page 0.
        mPlayWindow.setWindowNum(4, 0, true, false, 1);
    }

    /** Picture mode: shows each window's picture again after the grid was resized. */
    public void showPicInPicMode() {
        for (int pos = 0; pos < 4; pos++) {
            if (mIsPictureMode && picIsPlayingList.get(pos)) {
                showPic(pos, 0);
            }
        }
    }

    /** Reads the cells' layouts again after the grid was rebuilt: one for each of the 4 windows. */
    public void refreshRlList() {
        rlGroupList.clear();
        for (int i = 0; i < mPagedDragDropGrid.getChildCount(); i++) {
            rlGroupList.add((RelativeLayout) mPagedDragDropGrid.getChildAt(i).findViewById(R.id.rl));
        }
    }

    @Override
    public void showState(int position, String des, RelativeLayout rl, int state) {
        Device device = mDeviceList.get(position);
        TextView tvState = (TextView) ((ViewGroup) rl.getParent()).findViewById(R.id.device_name);
        // A window without a channel gets a blank label; otherwise it reads the name, two spaces
        // and the state text. Only rl's parent is used, to find the label.
        tvState.setText(device == null ? " " : device.getDevicename() + "  " + des);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
    }

    @Override
    public void selectSingleDevice(int currentPos) {
    }

    @Override
    public void clearMore(int limit) {
    }
}
