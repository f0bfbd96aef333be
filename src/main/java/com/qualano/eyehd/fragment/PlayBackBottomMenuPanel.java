/*
 * Runs the bottom button bar of the playback screen as a child fragment of a PlaybackFragment,
 * which it gets from getParentFragment. Each button click goes to onClick and becomes a call on
 * the parent: capture, record, pause, sound, previous or next file, digital zoom, close, full
 * screen or the device list toggle. The parent reports state back through the
 * SimpleOperationListener registered in onCreateView, which swaps this bar's button images. Layout
 * state is shared through static fields on Constants and on this class; every resize recomputes
 * Constants.mDesityWidth with getDesityWidth and then re-lays out the parent's paged grid. Views
 * and parent are wired in onCreateView, so clicks and callbacks depend on it having run.
 */
package com.qualano.eyehd.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.listener.OnMenuScrollListener;
import com.qualano.eyehd.listener.impl.SimpleOperationListener;
import com.qualano.eyehd.utils.DensityUtil;
import com.qualano.eyehd.utils.LogUtils;
import com.qualano.eyehd.utils.Utils;
import com.qualano.eyehd.widget.MenuScrollPanel;
import com.qualano.eyehd.widget.MyImageView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.qualano.eyehd.widget.playwindow.PagedDragDropGrid;

/**
 * 回放底部功能栏
 */
public class PlayBackBottomMenuPanel extends Fragment implements
        ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, View.OnTouchListener,
        OnMenuScrollListener {

    /**
     * Static, and reassigned in initview each time a view is created, so it holds the button of
     * the most recently created panel.
     */
    public static ImageView ivShowDevPlayback;
    /**
     * Static; built in onCreateView and handed to the parent, and onClick also calls it directly
     * when closing.
     */
    public static SimpleOperationListener operationListener;
    /**
     * True while the playback device list is hidden; getDesityWidth and initCurrentPageWidth then
     * use 0 instead of 0.2 as the list's share of the screen.
     */
    public static boolean isPlaybackDevClose = false;
    private LinearLayout llDevListPlayback;
    private ImageView ivFullScreenPlayback;
    private View mView;
    /**
     * Set by fullScreenDisplay to whether the device list was open on entry; unFullScreenDisplay
     * branches on it.
     */
    public static boolean isNeedShowDevList = false;
    private MenuScrollPanel hsView;
    private ImageView leftPull;
    private ImageView rightPull;
    /**
     * Pixel distances from each scroll edge, both 10dp, that decide in onScroll when the arrows
     * appear.
     */
    private int leftArrowThreshold;
    private int rightArrowThreshold;
    /**
     * Measured on the first global layout; contentWidth minus hsWidth is the farthest the menu row
     * can scroll.
     */
    private int contentWidth;
    private int hsWidth;
    private ImageView ivCapture;
    private ImageView ivRecord;
    private ImageView ivSound;
    private ImageView ivPause;
    private ImageView ivClose;
    private ImageView ivZoom;
    private ImageView ivBackward;
    private ImageView ivForward;
    /**
     * Static result of initCurrentPageWidth.
     */
    public static int currentPageWidth;
    /**
     * The same object as parent.mPagedDragDropGrid, assigned in onCreateView.
     */
    private PagedDragDropGrid mPagedDragDropGrid;
    private RelativeLayout rlPlaybackTitle;

    /**
     * 0 until the full-screen button is used, then 1 after entering full screen and 2 after
     * leaving it.
     */
    private int lastFullScreenSwitch = 0;// 刚刚点击全屏和取消全屏

    /**
     * 是否是图片缩放模式
     */
    private boolean mIsPicZoomMode;
    private PlaybackFragment parent;// 所属的回放页面
    /**
     * Last navigation bar height seen; onGlobalLayout compares against it to detect a change.
     */
    private int navigationBarHeight = 0;

    /**
     * Constants.isFullScreen is static and outlives a pause, so the full-screen layout is applied
     * again on return to playback.
     */
    @Override
    public void onResume() {
        // 如果在回放模式 全屏
        super.onResume();
        if (Constants.mIsPlaybackMode && Constants.isFullScreen) {
            LogUtils.i("fullscreen");
            fullScreenDisplay();
        }
    }

    @Override
    public void onDestroyView() {
        // The layout listener went to the window's observer; it goes with this view.
        hsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDestroyView();
    }

    /**
     * 全屏显示参数赋值
     */
    private void fullScreenDisplay() {

        // Remembers whether the device list was open when full screen was entered.
        if (!isPlaybackDevClose) {
            isNeedShowDevList = true;
        } else {
            isNeedShowDevList = false;
        }
        ivFullScreenPlayback
                .setImageResource(R.drawable.selector_full_screen_full_playback);
        parent.clickFullScreenButton(true);
        ivShowDevPlayback.setVisibility(View.GONE);// 隐藏显示和隐藏设备列表按钮
        // Must be set before getDesityWidth below, which then returns exactly 1.
        Constants.isFullScreen = true;
        Constants.mDesityWidth = getDesityWidth(getActivity());

        // Full screen uses 0.9 as the height factor; unFullScreenDisplay sets 1.25.
        Constants.mDesityHeight = 0.9;

        // The grid's own parameters are set back unchanged, which makes the grid lay itself out
        // again.
        ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
        mPagedDragDropGrid.setLayoutParams(lp1);
        // Keeps the grid on the page the parent was showing after the resize.
        parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);

        mPagedDragDropGrid.invalidate();
        mPagedDragDropGrid.notifyDataSetChanged();
        // Selecting the current window count again makes the parent rebuild its cells at the new
        // size.
        parent.selectWindow(parent.mPlayWindow.getWindowNum());// 选中窗口
        parent.showPicInPicMode();
    }

    /**
     * 取消全屏
     */
    private void unFullScreenDisplay() {
        // Cleared first so getDesityWidth below returns the windowed ratio instead of 1.
        Constants.isFullScreen = false;
        ivFullScreenPlayback
                .setImageResource(R.drawable.selector_bottom_full_screen);
        parent.clickFullScreenButton(false);
        ivShowDevPlayback.setVisibility(View.VISIBLE);
        rlPlaybackTitle.setVisibility(View.VISIBLE);
        if (isNeedShowDevList) {
            Constants.mDesityWidth = getDesityWidth(getActivity());
            Constants.mDesityHeight = 1.25;
            ViewGroup.LayoutParams lp1 = mPagedDragDropGrid
                    .getLayoutParams();
            // Three quarters of Constants.sHeight in integer math; 1080 gives 810 and 1000 gives
            // 750.
            lp1.height = Constants.sHeight * 3 / 4;
            mPagedDragDropGrid.setLayoutParams(lp1);
            parent.mPagedDragDropGrid
                    .restoreCurrentPage(parent.currentPage);
            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.notifyDataSetChanged();
        } else {
            Constants.isFullScreen = false;
            Constants.mDesityWidth = getDesityWidth(getActivity());

            Constants.mDesityHeight = 1.25;

            ViewGroup.LayoutParams lp1 = mPagedDragDropGrid
                    .getLayoutParams();
            lp1.height = Constants.sHeight * 3 / 4;
            mPagedDragDropGrid.setLayoutParams(lp1);
            parent.mPagedDragDropGrid
                    .restoreCurrentPage(parent.currentPage);

            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.notifyDataSetChanged();

        }
        parent.selectWindow(parent.mPlayWindow.getWindowNum());// 选中窗口
        parent.showPicInPicMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.playback_bottom_menu, container, false);

        // 10dp converted to pixels, so the threshold keeps the same physical size on every screen
        // density.
        leftArrowThreshold = dip2px(getActivity(), 10);
        rightArrowThreshold = dip2px(getActivity(), 10);

        // initview must run before addListener, which sets listeners on the views initview finds.
        initview();
        addListener();
        // The listener stays registered until onDestroyView, so onGlobalLayout runs on every later
        // layout too, which is how navigation bar changes are caught.
        hsView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The enclosing fragment must be a PlaybackFragment, or this cast throws.
        parent = (PlaybackFragment) getParentFragment();

        // These views belong to the parent's layout, so they are found through the activity rather
        // than through mView; the grid is the parent's own, since the preview's has the same id.
        rlPlaybackTitle = (RelativeLayout) parent.getActivity().findViewById(
                R.id.rl_playback_title);

        mPagedDragDropGrid = parent.mPagedDragDropGrid;
        llDevListPlayback = (LinearLayout) parent.getActivity().findViewById(
                R.id.rl_playback_dev);
        // Each callback only changes this bar's button images; operateCloseOrPlay does nothing.
        operationListener = new SimpleOperationListener() {
            @Override
            public void operateRecord(boolean isRecord) {
                if (isRecord) {
                    ivRecord.setImageResource(R.drawable.btn_live_view_record_pre);
                } else {
                    ivRecord.setImageResource(R.drawable.btn_live_view_record);
                }
            }

            @Override
            public void operateSound(boolean isOpen) {
                if (isOpen) {
                    ivSound.setImageResource(R.drawable.selector_btn_open_sound);
                } else {
                    ivSound.setImageResource(R.drawable.selector_btn_close_sound);
                }
            }

            @Override
            public void operateCloseOrPlay(boolean isPlay) {

            }

            // Shows the pause icon while playing (isResume false) and the play icon while paused.
            @Override
            public void operatePauseOrResume(boolean isResume) {

                if (!isResume) {
                    ivPause.setImageResource(R.drawable.selector_btn_pause);
                } else {
                    ivPause.setImageResource(R.drawable.selector_btn_play);
                }

            }

            // A cloud mode change ends any digital zoom.
            @Override
            public void operateCloudMode(BaseWindowFragment.PlayMode lastMode) {
                exitZoomMode(lastMode);
            }

            @Override
            public void unFullScreen() {
                unFullScreenDisplay();
            }
        };
        // From here on the parent drives the button images through these callbacks.
        parent.setOperationListener(operationListener);
        return mView;

    }

    /**
     * 改变底部栏图片或录像播放模式
     */
    public void switchToPictureMode() {
        // Picture playback has no recording or sound, so those two buttons make way for the
        // previous and next file buttons; switchToRecordMode undoes this.
        ivRecord.setVisibility(View.GONE);
        ivBackward.setVisibility(View.VISIBLE);
        ivSound.setVisibility(View.GONE);
        ivForward.setVisibility(View.VISIBLE);
    }

    /**
     * 改变底部栏图片或录像播放模式
     */
    public void switchToRecordMode() {
        ivRecord.setVisibility(View.VISIBLE);
        ivBackward.setVisibility(View.GONE);
        ivSound.setVisibility(View.VISIBLE);
        ivForward.setVisibility(View.GONE);
    }

    /**
     * Every button goes through onClick; scrolling of the menu row goes to onScroll.
     */
    private void addListener() {
        ivCapture.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivSound.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivZoom.setOnClickListener(this);

        ivBackward.setOnClickListener(this);
        ivForward.setOnClickListener(this);
        hsView.setScrollListener(this);
        ivShowDevPlayback.setOnClickListener(this);
        ivFullScreenPlayback.setOnClickListener(this);
    }

    private void initview() {
        ivShowDevPlayback = (ImageView) mView.findViewById(R.id.menu_show_dev_playback);
        ivFullScreenPlayback = (ImageView) mView
                .findViewById(R.id.menu_full_screen_playback);
        hsView = (MenuScrollPanel) mView.findViewById(R.id.hscroll_layout);
        leftPull = (ImageView) mView.findViewById(R.id.leftpull);
        rightPull = (ImageView) mView.findViewById(R.id.rightpull);
        ivCapture = (ImageView) mView.findViewById(R.id.menu_capture_playback);// 截屏
        ivRecord = (ImageView) mView.findViewById(R.id.menu_record_playback);// 录像
        ivSound = (ImageView) mView.findViewById(R.id.menu_sound_playback);// 声音
        ivPause = (ImageView) mView.findViewById(R.id.menu_pause_playback);// 暂停

        ivClose = (ImageView) mView.findViewById(R.id.menu_close_playback);// 关闭

        ivZoom = (ImageView) mView.findViewById(R.id.menu_digital_playback);// 电子放大

        ivBackward = (ImageView) mView.findViewById(R.id.menu_backward_playback);// 向后文件

        ivForward = (ImageView) mView.findViewById(R.id.menu_forward_playback);// 向前文件

    }

    // 初始化子menu的大小
    private void measureChild() {


        // Portrait makes each button a fifth of the screen width, landscape 3/32, and the row is
        // always six buttons wide. Portrait at 1080 gives 216 per button and a 1296 row, wider
        // than the screen, so it scrolls; landscape at 1920 gives 180 and a 1080 row.
        int screenWidth = Constants.sWidth;
        int childWidth = 0;
        int allWidth = 0;
        // Button height is sHeight/10*3/5; a height of 1920 gives 192 and then 115.
        int childHeight = Constants.sHeight / 10;
        LogUtils.i("width=" + screenWidth);
        if (Utils.isPortait(getActivity())) {
            childWidth = screenWidth / 5;
            allWidth = childWidth * 6;
        } else {
            childWidth = screenWidth * 3 / 32;
            allWidth = childWidth * 6;
        }
        // The scroll panel's first child must be the ViewGroup holding the buttons.
        ViewGroup viewGroup = (ViewGroup) hsView.getChildAt(0);
        ViewGroup.LayoutParams vgLayoutParams = viewGroup.getLayoutParams();
        vgLayoutParams.width = allWidth;
        viewGroup.setLayoutParams(vgLayoutParams);

        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
            viewLayoutParams.width = childWidth;
            viewLayoutParams.height = childHeight * 3 / 5;

            view.setLayoutParams(viewLayoutParams);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // contentWidth is 0 only until the first layout with a measured row, so the widths and the
        // starting navigation bar height are captured once.
        if (contentWidth == 0) {
            contentWidth = hsView.getChildAt(0).getWidth();
            hsWidth = hsView.getWidth();

            navigationBarHeight = MainActivity.getBottomStatusHeight(getActivity());
        }

        // 导航栏高度变化时重新计算窗口大小
        if (navigationBarHeight != MainActivity.getBottomStatusHeight(getActivity())
                && Constants.mIsPlaybackMode && Constants.isInPreviewOrPlaybackModule) {
            // Runs once per navigation bar change in playback mode; updating navigationBarHeight
            // below stops it repeating on the next layout.
            initCurrentPageWidth();

            navigationBarHeight = MainActivity.getBottomStatusHeight(getActivity());

            // Parameters set back unchanged to make the grid lay itself out again at the new
            // width.
            ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
            Constants.mDesityWidth = getDesityWidth(getActivity());
            parent.mPagedDragDropGrid.restoreCurrentPage(parent.mPagedDragDropGrid
                    .currentPage());
            mPagedDragDropGrid.setLayoutParams(lp);
            mPagedDragDropGrid.invalidate();

            parent.showPicInPicMode();
        }
    }

    /**
     * 初始化当前页面宽
     */
    private void initCurrentPageWidth() {
        // Worked example with getScreenHeight 1920 and mScreenHeight 1080: list open gives 1920 -
        // 1080*0.25 = 1650, list closed gives 1920 - 54 = 1866, and full screen gives 1920.
        Constants.isShowOrHiddenNavigationbar = true;
        int width = MainActivity.getScreenHeight(getActivity());
        double devListSize = 0.2;
        // Outside playback mode the list share stays 0.2 whatever isPlaybackDevClose holds.
        if (Constants.mIsPlaybackMode) {
            devListSize =
                    isPlaybackDevClose ? 0 : 0.2;
        }
        // Math.ceil rounds a fractional pixel width up.
        currentPageWidth =
                (int) Math.ceil(width - MainActivity.mScreenHeight * (0.05 + devListSize));
        if (Constants.isFullScreen) {
            currentPageWidth = width;
        }
    }

    /**
     * Same formula as initCurrentPageWidth, returned as a fraction of the full width: 1650/1920 is
     * about 0.859 with the list open, and full screen always gives 1.
     */
    public static double getDesityWidth(Context context) {
        int width = MainActivity.getScreenHeight(context);
        double devListSize = 0.2;
        if (Constants.mIsPlaybackMode) {
            devListSize =isPlaybackDevClose ? 0
                    : 0.2;
        }
        double ratio =
                (width - MainActivity.mScreenHeight * (0.05 + devListSize)) / width;
        if (Constants.isFullScreen) {
            ratio = 1;
        }
        return ratio;
    }

    /**
     * 转换density
     */
    public int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    @Override
    public void onClick(View v) {
        // Gets the parent again if it was not set yet.
        if (parent == null) {
            parent = (PlaybackFragment) this.getParentFragment();
        }
        // Button clicks are ignored while a grid window is being dragged.
        if(PlaybackFragment.isDragginggrid){
            return;
        }
        switch (v.getId()) {
            // Toggles the device list; hiding it sets isPlaybackDevClose, so the ratio recomputed
            // below grows and the grid widens, and showing it does the reverse.
            case R.id.menu_show_dev_playback:
                if (!isPlaybackDevClose) {
                    isPlaybackDevClose = true;
                    llDevListPlayback.setVisibility(View.GONE);
                    ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
                    mPagedDragDropGrid.setLayoutParams(lp1);
                    parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);
                    parent.mPagedDragDropGrid.notifyDataSetChanged();
                    Constants.mDesityWidth = getDesityWidth(getActivity());
                    mPagedDragDropGrid.invalidate();
                    ivShowDevPlayback.setImageResource(R.drawable.selector_show_device_list);
                } else {
                    isPlaybackDevClose = false;
                    llDevListPlayback.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
                    mPagedDragDropGrid.setLayoutParams(lp1);
                    parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);

                    Constants.mDesityWidth = getDesityWidth(getActivity());

                    mPagedDragDropGrid.invalidate();
                    ivShowDevPlayback.setImageResource(R.drawable.btn_live_view_device_pre);
                }
                // Picture-in-picture is redrawn for the new layout in both cases.
                parent.showPicInPicMode();

                break;
            case R.id.menu_capture_playback:
                parent.capture();
                break;
            case R.id.menu_record_playback:
                parent.record();
                break;
            case R.id.menu_backward_playback:
                parent.playPrevPic();
                break;
            case R.id.menu_pause_playback:
                parent.pauseOrResumePlay(false);
                break;
            case R.id.menu_sound_playback:
                parent.OpenOrCloseSound(false);
                break;
            case R.id.menu_forward_playback:
                parent.playNextPic();
                break;
            case R.id.menu_digital_playback: {
                if (parent.isZoomMode() || mIsPicZoomMode) {// 是否是录像电子放大模式或图片电子放大模式
                    if (PlaybackFragment.mIsPictureMode) {// 图片模式
                        exitZoomMode(null);// 退出缩放效果
                        parent.refreshRlList();
                        // After leaving picture zoom, each of the four windows still playing a
                        // picture gets its label back, using code 2 with the playing text and 6
                        // with the paused text.
                        for (int i = 0; i < 4; i++) {
                            if (PlaybackFragment.picIsPlayingList.get(i)) {// 正在播放
                                if (!parent.pausePlayList.get(i)) {// 不是暂停状态
                                    parent.showState(i, parent.getString(R.string.playing),
                                            parent.rlGroupList.get(i), 2);
                                } else {
                                    parent.showState(i, parent.getString(R.string.pause),
                                            parent.rlGroupList.get(i), 6);
                                }
                            }
                        }
                    } else {
                        exitZoomMode(null);// 退出缩放效果
                    }
                } else {// 不是缩放模式
                    if (PlaybackFragment.mIsPictureMode) {// 如果是图片模式
                        // Picture zoom starts only when the selected window, mapped to its global
                        // position, is playing a picture.
                        if (PlaybackFragment.picIsPlayingList.get(parent
                                .getGlobalPos(parent.mCurrentPos, false))) {// 如果选中的是在播放图片
                            mIsPicZoomMode = true;

                            // Redraws the grid before its cell is looked up, so the attacher below
                            // binds to the current image view.
                            parent.mPagedDragDropGrid.notifyDataSetChanged(false);
                            RelativeLayout windowCell =
                                    (RelativeLayout) parent.mPagedDragDropGrid
                                            .getChildAtPos(parent
                                                    .getGlobalPos(parent.mCurrentPos, false));
                            // Depends on the cell's first child being a group whose first child is
                            // the MyImageView; PhotoViewAttacher adds pinch zoom to it.
                            ViewGroup group = (ViewGroup) windowCell.getChildAt(0);
                            parent.mAttacher =
                                    new PhotoViewAttacher(
                                            (MyImageView) group.getChildAt(0));
                            // Zoom shows the selected window alone.
                            parent.selectWindow(1);
                            parent.hiddenAddButton(parent.rlGroupList.get(parent
                                    .getGlobalPos(parent.mCurrentPos, false)));

                            ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
                            parent.refreshRlList();
                            if (!parent.pausePlayList.get(parent.getGlobalPos(
                                    parent.mCurrentPos, false))) {
                                parent.showState(parent.getGlobalPos(parent.mCurrentPos,
                                        false), parent.getString(R.string.playing),
                                        parent.rlGroupList.get(parent.getGlobalPos(
                                                parent.mCurrentPos, false)),
                                        2);
                            } else {
                                parent.showState(parent.getGlobalPos(parent.mCurrentPos,
                                        false), parent.getString(R.string.pause),
                                        parent.rlGroupList.get(parent.getGlobalPos(
                                                parent.mCurrentPos, false)),
                                        6);
                            }

                        }
                    } else {// 如果是录像模式
                        // Record zoom starts only during playback, and switches the parent to
                        // DigitalZoom in a single window.
                        if (parent.isPlaying()) {
                            parent.setPlayMode(BaseWindowFragment.PlayMode.DigitalZoom);
                            parent.selectWindow(1);
                            ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
                        }
                    }
                }
                break;
            }
            // Any zoom is ended first, and in picture mode the attacher is released and the play
            // buttons return with four windows, before every window is stopped.
            case R.id.menu_close_playback:
                if (parent.isZoomMode()) {
                    exitZoomMode(null);
                }
                if (PlaybackFragment.mIsPictureMode) { // 如果是图片模式
                    mIsPicZoomMode = false;// 关闭图片时退出图片缩放模式
                    if (parent.mAttacher != null) {

                        parent.mAttacher.cleanup();// 使缩放效果控件失效
                    }
                    parent.ivPicPlay.setVisibility(View.VISIBLE);// 显示播放按钮
                    parent.ivRecordPlay.setVisibility(View.VISIBLE);
                    ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);

                    Utils.isPortait(getActivity());
                    parent.selectWindow(4);// 四窗口
                }
                operationListener.operateCloseOrPlay(false);// 关闭按钮操作
                parent.stopAll(false, true);// 关闭所有窗口
                break;

            case R.id.menu_full_screen_playback:
                // lastFullScreenSwitch below records which way the button last switched.
                if (!Constants.isFullScreen) {// 不是全屏改为全屏
                    fullScreenDisplay();
                    lastFullScreenSwitch = 1;
                } else {
                    unFullScreenDisplay();
                    lastFullScreenSwitch = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 退出电子缩放模式
     */
    public void exitZoomMode(BaseWindowFragment.PlayMode lastMode) {
        // Record mode resets the icon and the four-window layout only when the parent accepts the
        // Other play mode.
        if (!PlaybackFragment.mIsPictureMode) {// 录像模式
            if (parent.setPlayMode(BaseWindowFragment.PlayMode.Other)) {
                if (!PlaybackFragment.mIsPictureMode) {// 如果不是图片放大
                    ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
                    parent.selectWindow(4);// 四窗口
                }
            }
        } else {
            // mIsPicZoomMode is set in onClick right before parent.mAttacher is created, so the
            // attacher exists whenever this branch runs.
            if (mIsPicZoomMode) {// 图片缩放模式
                parent.mAttacher.cleanup();// 使缩放效果控件失效
                mIsPicZoomMode = false;
                parent.selectWindow(4);// 四窗口
                parent.ivPicPlay.setVisibility(View.VISIBLE);// 显示播放按钮
                parent.ivRecordPlay.setVisibility(View.VISIBLE);
                ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);

                Utils.isPortait(getActivity());
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event sent to a view this is set on.
        return true;
    }

    @Override
    public void onScroll(int scrollX) {
        // The buttons are sized again on every scroll.
        measureChild();
        if (!Utils.isPortait(getActivity())) {
            leftPull.setVisibility(View.GONE);
            rightPull.setVisibility(View.GONE);
        } else {
            // Portrait example with contentWidth 1296, hsWidth 1080 and a 30px threshold: the row
            // scrolls at most 216, scrollX 0 to 29 shows only the right arrow, 30 to 186 shows
            // both, and above 186 only the left.
            if (scrollX == 0) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX < leftArrowThreshold) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX >= leftArrowThreshold
                    && scrollX <= contentWidth - hsWidth - rightArrowThreshold) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX > contentWidth - hsWidth - rightArrowThreshold) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing happens when a scroll finishes.
     */
    @Override
    public void onScrollCompeleted() {

    }
}
