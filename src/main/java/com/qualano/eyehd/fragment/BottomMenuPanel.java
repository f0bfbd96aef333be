/*
 * Builds the bottom toolbar of the live preview screen and keeps it in step with the parent
 * PreviewFragment. The toolbar covers capture, record, talk, sound, PTZ, digital zoom, the
 * 1/4/9/16 split buttons, play or stop all, the device list toggle, full screen, smart light and
 * favourites. Button presses go through onClick to the parent, which does the real work; the
 * parent calls back through the SimpleOperationListener built in onCreateView to swap icons here.
 * Layout state is shared through public static flags and Constants fields such as isFullScreen,
 * mDesityWidth and mDesityHeight, which the play grid reads when it redraws. Favourites open
 * chained dialogs backed by DbService for folders and SpUtil for saved picture names.
 */
package com.qualano.eyehd.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.DeviceFolder;
import com.qualano.eyehd.fragment.BaseWindowFragment.PlayMode;
import com.qualano.eyehd.fragment.BaseWindowFragment.SmartLightMode;
import com.qualano.eyehd.listener.OnMenuScrollListener;
import com.qualano.eyehd.listener.impl.SimpleOperationListener;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.DensityUtil;
import com.qualano.eyehd.utils.LogUtils;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.Utils;
import com.qualano.eyehd.widget.MenuScrollPanel;
import com.qualano.eyehd.widget.playwindow.PagedDragDropGrid;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own global layout listener to measure the scroll strip, click listener for most
 * buttons, touch listener for the lens popup buttons and scroll listener for the edge arrows.
 */
public class BottomMenuPanel extends BaseFrg implements ViewTreeObserver.OnGlobalLayoutListener, OnClickListener, 
					  OnTouchListener, OnMenuScrollListener
{

	private View mView;

    /**
     * Public static, so other code can reach it without an instance; each onCreateView reassigns
     * it, so it points at the latest inflated view, as do the other static ImageViews.
     */
    public static ImageView ivFullScreen;
	
	private ImageView ivRecord, ivMic, ivSound;
	private ImageView ivAdd, ivReduce;
	public static ImageView ivCapture, ivCloud, ivShowDevList;	
	public static ImageView ivAddToCollect;
	private ImageView ivZoom;     //二倍放大
    private ImageView ivLight;
	/**
	 * isCloundMode tracks whether the rlCloud panel is shown; it is separate from isCloudMode(),
	 * which asks the parent whether the selected window is in PlayMode.PTZ.
	 */
	public static boolean isCloundMode = false;//云台面板是否显示
	public static boolean isLargeScreen = false;//窗口是否放大
	public static boolean isDevListShown = true;//设备列表是否显示
	/**
	 * fullScreenDisplay fills isNeedShowDevList and isNeedShowCloud with what was visible before
	 * entering full screen, so unFullScreenDisplay can bring it back.
	 */
	public static boolean isNeedShowDevList = false;//全屏时设备列表条件参数
	public static boolean isNeedShowCloud = false;//全屏时ptz控制条件参数
	/**
	 * Only used while Constants.isFullScreen is true, where PTZ controls live in the parent's
	 * vertical menu instead of rlCloud.
	 */
	private boolean isCloundModeInFullScreen = false;//全屏状态下ptz状态切换
	/**
	 * Static because the static getDesityWidth reads it; it stays 0 until onCreateView runs.
	 */
	private static int mScreenHeight;
    private int mScreenWidth;
	
	/**
	 * Written only by initCurrentPageWidth, which onGlobalLayout calls when the navigation bar
	 * height changes.
	 */
	public static int currentPageWidth; //viewpage布局
	
	private CheckBox cbFocalLength, cbNearfocus, cbAperture;
	
	private ImageView ivOne, ivFour, ivNine,ivSixteen;
	private ImageView ivAllPlay, ivAllStop;

	private int lastFullScreenSwitch = 0;
	
	/**
	 * The device chosen by collectDevice; the folder list click handler stores this same instance.
	 */
	private Device device;
	private List<DeviceFolder> folderList;
	
	private PagedDragDropGrid mPagedDragDropGrid;
	
	private RelativeLayout mIndicator;

    private ImageView mIvRight, mIvDown, mIvLeft, mIvLeftDown, mIvRightDown, mIvRightUp,
            mIvCloudCenter, mIvCloudUp, mIvCloudLeftUp;
            
    private ImageView mIvLargeFocalLength, mIvSmallFocalLength, mIvNearFocus, mIvFarFocus,
            mIvLargAperture, mIvSmallAperture;

    private TextView mTvPtz;
    
    private TextView mTvPreset;
    
    private PopupWindow mPopWindow;
    
    private ImageView mIvCollectDevice;
    
    private ImageView mIvCollectPicture;

    private Dialog collectDialog, folderDialog;

	private SimpleOperationListener operationListener; //操作菜单事件回调接口
	
	private RelativeLayout functionLayout;

	private LinearLayout windowGroup;
	LinearLayout llDirection;
	RadioGroup rgWindow;
	
	private View secondMenu;
	
	private MenuScrollPanel hsView;
	
	private LinearLayout llImageView;// 当前布局
	
	private ImageView rightPull,leftPull;
	
	/**
	 * Both are 10 dp in pixels, set in onCreateView; onScroll uses them to decide when the edge
	 * arrows appear.
	 */
	private int leftArrowThreshold,rightArrowThreshold;
	
	/**
	 * Measured once in onGlobalLayout: contentWidth is the scroll child's width and hsWidth the
	 * visible width of hsView; onScroll compares scrollX against their difference.
	 */
	private int contentWidth , hsWidth;
	
	private PreviewFragment parent;//父Fragment
    		
    /**
     * Reused list; it is cleared before each batch add so only the current device is stored.
     */
    private List<Device> selectDevices = new ArrayList<Device>();
	
	private LinearLayout rlCloud;
    private LinearLayout rlDevlist;
    private FrameLayout fmContent;
	private Handler mHandler = new Handler();
	//是否全部播放
	private boolean isAllPlay = false;

	@Override
	public void onResume() {
		super.onResume();
		if (!Constants.mIsPlaybackMode) {
			if (Constants.isFullScreen) {
				fullScreenDisplay();
            LogUtils.i("fullScreen");
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The layout listener went to the window's observer; it goes with this view.
		hsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDestroyView();
	}

	/**
	 * Makes the three lens checkboxes act as a group: checking one opens its popup and unchecks
	 * the other two. The setChecked(false) calls fire this listener again with isChecked false,
	 * which opens nothing. Unchecking by hand does nothing here; the popup's dismiss listener
	 * unchecks all three.
	 */
	public CompoundButton.OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == cbFocalLength) {
                if (cbFocalLength.isChecked()) {
                    showPopupWindow(R.layout.pop_focus_length);
                    cbNearfocus.setChecked(false);
                    cbAperture.setChecked(false);
                }
            }
            else if (buttonView == cbNearfocus) {
                if (cbNearfocus.isChecked()) {
                    showPopupWindow(R.layout.pop_nearfocus);
                    cbFocalLength.setChecked(false);
                    cbAperture.setChecked(false);
                }
            }
            else if (buttonView == cbAperture) {
                if (cbAperture.isChecked()) {
                    showPopupWindow(R.layout.pop_aperture);
                    cbFocalLength.setChecked(false);
                    cbNearfocus.setChecked(false);
                }
            }
        }
    };
    /**
     * Stays 0 until the first onGlobalLayout; after that a different value signals the navigation
     * bar was shown or hidden.
     */
    private int navigationBarHeight=0;

	/**
	 * Switches the toolbar and play grid into full screen: it records what panels were visible,
	 * hides the split and all-play buttons, swaps every icon for its full-screen variant, sets
	 * Constants.isFullScreen and recomputes the grid ratios before redrawing.
	 */
	private void fullScreenDisplay(){
		
		// Centering the scroll strip in its parent; unFullScreenDisplay removes this rule again.
		RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)hsView.getLayoutParams();
		layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		hsView.setLayoutParams(layoutparam);
		
		// Removing and re-adding puts ivCloud then ivFullScreen at the end of the row, so full
		// screen ends up last.
		llImageView.removeView(ivFullScreen);
		llImageView.removeView(ivCloud);//把全屏按钮移动到最后一位
		llImageView.addView(ivCloud);
		llImageView.addView(ivFullScreen);
		
		// Only records the prior state; rlDevlist and rlCloud visibility is what
		// unFullScreenDisplay later restores from these flags.
		if (isDevListShown) {
			ivShowDevList.setVisibility(View.GONE);
			isNeedShowDevList=true;
		}else{
			isNeedShowDevList=false;
		}
		if (isCloundMode) {
			rlCloud.setVisibility(View.GONE);
			isNeedShowCloud=true;
		}else{
			isNeedShowCloud=false;
		}
		// In full screen the PTZ controls appear in the parent's vertical menu, shown only when
		// the selected window is in PTZ mode.
		if (isCloudMode()) {
			parent.mVerticalMenu.showCloudMode(true);
		}else {
			parent.mVerticalMenu.showCloudMode(false);
		}
		
		parent.clickFullScreenButton(true);
		ivOne.setVisibility(View.GONE);
		ivFour.setVisibility(View.GONE);
		ivNine.setVisibility(View.GONE);
        ivSixteen.setVisibility(View.GONE);
		ivAllPlay.setVisibility(View.GONE);
		ivAllStop.setVisibility(View.GONE);
		ivShowDevList.setVisibility(View.GONE);
		ivCapture.setImageResource(R.drawable.selector_bottom_capture_full);
		ivRecord.setImageResource(R.drawable.selector_playback_btn_record_full);
		ivMic.setImageResource(R.drawable.selector_playback_btn_talk_full);
		ivSound.setImageResource(R.drawable.selector_bottom_sound_full);
		ivZoom.setImageResource(R.drawable.selector_bottom_dzoom_full);
		
		ivAllPlay.setImageResource(R.drawable.selector_bottom_window_all_play_full);
		ivAllStop.setImageResource(R.drawable.selector_bottom_window_all_close_full);
		ivCloud.setImageResource(R.drawable.selector_bottom_cloud_full);
		ivFullScreen.setImageResource(R.drawable.selector_full_screen_fulll);
		ivAddToCollect.setImageResource(R.drawable.selector_add_to_collect_full);
		Constants.isFullScreen = true;
		// Constants.isFullScreen was set just above, so getDesityWidth returns exactly 1 here;
		// moving this line before that assignment would give the smaller windowed ratio.
		Constants.mDesityWidth = getDesityWidth(getActivity()); //视频窗口比例
		Constants.mDesityHeight=0.90;
		
		
		// Getting and setting back the same params is done for the request to lay the grid out
		// again with the new Constants ratios.
		LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
		mPagedDragDropGrid.setLayoutParams(lp1);
		
		mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
	    mPagedDragDropGrid.notifyDataSetChanged(true); //判断是否全局刷新
        
	    // Page swipes are turned off so gestures on a PTZ or zoomed window are not taken as page
	    // changes.
	    if (isCloudMode() || isZoomMode()) {
			mPagedDragDropGrid.setScrollAble(false); //设置禁止滑动
		}
        
		
		// Bar height is a tenth of mScreenWidth; with 1080 stored there the bar is 108 px in full
		// screen and 54 px once unFullScreenDisplay divides by 20.
		LayoutParams lp3 = PreviewFragment.bottomMenuLayout.getLayoutParams();
		lp3.height = mScreenWidth / 10;
		PreviewFragment.bottomMenuLayout.setLayoutParams(lp3);
		LayoutParams lp2 = mView.getLayoutParams();
		lp2.height = mScreenWidth / 10;
		mView.setLayoutParams(lp2);
		
	  	mPagedDragDropGrid.invalidate();
	  	
	  	LayoutParams lp4 = mIndicator.getLayoutParams();
		mIndicator.setLayoutParams(lp4);
		
		// Overrides the full-screen cloud or zoom icon set above with the pressed one when a mode
		// is active.
		if (isCloudMode()) {
			ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
			isCloundModeInFullScreen = true;
	   	} else if (isZoomMode()) {
			ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
		}
		
	}
	
	/**
	 * Leaves full screen: restores the windowed icon set and button order, shows the split buttons
	 * again, sets the grid ratios back and, using the isNeedShow flags recorded on entry, brings
	 * back the device list or PTZ panel.
	 */
	private void unFullScreenDisplay(){
		
		RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams)hsView.getLayoutParams();
		// addRule with 0 clears the CENTER_IN_PARENT that fullScreenDisplay added.
		layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		hsView.setLayoutParams(layoutparam);
		
		// Reverse of fullScreenDisplay: ivFullScreen is re-added before ivCloud, so the cloud
		// button is last again.
		llImageView.removeView(ivFullScreen);
		llImageView.removeView(ivCloud);
		llImageView.addView(ivFullScreen);
		llImageView.addView(ivCloud);
		
		
		parent.clickFullScreenButton(false);
		ivOne.setVisibility(View.VISIBLE);
		ivFour.setVisibility(View.VISIBLE);
		ivNine.setVisibility(View.VISIBLE);
        ivSixteen.setVisibility(View.VISIBLE);
		ivShowDevList.setVisibility(View.VISIBLE);
		
		// ivAllPlay is not made visible here; operateCloseOrPlay decides which of play-all or
		// stop-all shows.
		ivAllStop.setVisibility(View.VISIBLE);
		
		ivFullScreen.setImageResource(R.drawable.selector_bottom_full_screen);
		ivCapture.setImageResource(R.drawable.selector_bottom_capture);
		ivRecord.setImageResource(R.drawable.selector_playback_btn_record);
		ivMic.setImageResource(R.drawable.selector_playback_btn_talk);
		ivSound.setImageResource(R.drawable.selector_bottom_sound);
		ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
		
		ivAllPlay.setImageResource(R.drawable.selector_bottom_window_all_play);
		ivAllStop.setImageResource(R.drawable.selector_bottom_window_all_close);
		ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
		ivAddToCollect.setImageResource(R.drawable.selector_add_to_collect);
		
	mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());

	// Forces a relayout of the grid and indicator when the device list is not coming back or the
	// window is zoomed.
	if (!isNeedShowDevList || isZoomMode()) {
		
		LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
		mPagedDragDropGrid.setLayoutParams(lp1);
						       
		LayoutParams lp4 = mIndicator.getLayoutParams();
		mIndicator.setLayoutParams(lp4);

	}
		
	// Both branches clear full screen and use height ratio 1.025; the else branch also relayouts
	// and, when the PTZ panel was open before full screen, sets isCloundMode back to true.
	if (!isNeedShowCloud && !isNeedShowDevList) {
		Constants.isFullScreen = false;
		// Constants.isFullScreen is false at this point, so getDesityWidth uses the windowed
		// formula rather than returning 1.
		Constants.mDesityWidth = getDesityWidth(getActivity());
		Constants.mDesityHeight=1.025;   
		mPagedDragDropGrid.invalidate();
		mPagedDragDropGrid.notifyDataSetChanged(true);
	}else{
		Constants.isFullScreen = false;
		Constants.mDesityWidth = getDesityWidth(getActivity());
		Constants.mDesityHeight=1.025;
		
		LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
		mPagedDragDropGrid.setLayoutParams(lp1);
						       
		LayoutParams lp4 = mIndicator.getLayoutParams();
		mIndicator.setLayoutParams(lp4);
		
		
		LayoutParams lp2 = mView.getLayoutParams();
		lp2.height = mScreenWidth / 20;
		mView.setLayoutParams(lp2);
		
	  	mPagedDragDropGrid.invalidate();
	  	mPagedDragDropGrid.notifyDataSetChanged(true);

		if (isNeedShowCloud) {//全屏时ptz状态判断
			ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
			isCloundMode = true;	
		}
	}
	
	// Bar height drops to a twentieth of mScreenWidth; for 1080 that is 54 px.
	LayoutParams lp3 = PreviewFragment.bottomMenuLayout.getLayoutParams();
	lp3.height = mScreenWidth / 20;
	PreviewFragment.bottomMenuLayout.setLayoutParams(lp3);
	LayoutParams lp2 = mView.getLayoutParams();
	lp2.height = mScreenWidth / 20;
	mView.setLayoutParams(lp2);
		
		// If the selected window is still in PTZ mode the rlCloud panel is shown and the device
		// list hidden, with isNeedShowDevList set so closing the panel later brings the list back.
		if (isCloudMode()) {
			isLargeScreen = false;
			Constants.mDesityWidth = getDesityWidth(getActivity());
			Constants.mDesityHeight=1.025;
			

			LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
			mPagedDragDropGrid.setLayoutParams(lp1);
			mPagedDragDropGrid.invalidate();
			mPagedDragDropGrid.notifyDataSetChanged(true);

			LayoutParams lp4 = mIndicator.getLayoutParams();
			mIndicator.setLayoutParams(lp4);
			
			ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
			rlCloud.setVisibility(View.VISIBLE);
			rlDevlist.setVisibility(View.GONE);
			isNeedShowDevList = true;
	    	isDevListShown = false;
			ivShowDevList.setImageResource(R.drawable.selector_show_device_list);
			isCloundMode = true;
			isCloundModeInFullScreen = false;
			mPagedDragDropGrid.setScrollAble(false); //设置禁止滑动

	   	} else if (isZoomMode()) {
			ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
			mPagedDragDropGrid.setScrollAble(false); //设置禁止滑动
		}
	}
	
	
	/**
	 * Order matters here: screen size is read first, the shared activity views are found, initview
	 * must run before addListener because addListener wires views that initview finds, then the
	 * operation listener is built and handed to the parent.
	 */
	@SuppressWarnings("deprecation")
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) { 
		
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // mScreenWidth receives the display height and mScreenHeight the display width; every use
        // below, the bar heights, PTZ panel width and getDesityWidth, reads them with these
        // values.
        mScreenWidth = wm.getDefaultDisplay().getHeight();
        mScreenHeight = wm.getDefaultDisplay().getWidth();  
             
        
		mView = inflater.inflate(R.layout.bottom_menu, container, false);     
		// Inflating with a container and attachToRoot false gives the root view layout params from
		// that container, which these lines then overwrite; with a null container getLayoutParams
		// would return null.
		LayoutParams lp = mView.getLayoutParams();
		lp.height = LayoutParams.MATCH_PARENT;
		lp.width = LayoutParams.MATCH_PARENT;
		mView.setLayoutParams(lp); 	
		
		// The cast requires this fragment to be a child of PreviewFragment.
		parent = (PreviewFragment) getParentFragment();
		
		// rlCloud, rlDevlist, content_frame, the grid and the indicator belong to the activity's
		// layout, not to mView, so they are looked up through the activity.
		rlCloud = (LinearLayout) parent.getActivity().findViewById(R.id.rl_cloud);
		//设置云台宽度
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) (rlCloud.getLayoutParams());
        // PTZ panel width is a fifth of mScreenHeight, for example 1920 gives 384 px.
        lp3.width = mScreenHeight / 5;
        rlCloud.setLayoutParams(lp3);
		
		//设备列表和播放窗口父布局
		rlDevlist = (LinearLayout) parent.getActivity().findViewById(R.id.rl_preview_dev);
		fmContent = (FrameLayout) parent.getActivity().findViewById(R.id.content_frame);
		mPagedDragDropGrid = (PagedDragDropGrid) parent.getActivity().findViewById(R.id.gv_windows);
		
		mIndicator = (RelativeLayout) parent.getActivity().findViewById(R.id.rel_indicator);
		
        parent.setBottomLayout( (RelativeLayout)mView);
        
        leftArrowThreshold=dip2px(getActivity(),10);
        rightArrowThreshold=dip2px(getActivity(),10);
        
		initview();//初始化
		addListener();
		//计算view宽度
		hsView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
        // The parent calls these methods to keep toolbar icons in line with its own state; each
        // picks the normal or full-screen icon by reading Constants.isFullScreen at call time.
        operationListener = new SimpleOperationListener(){
            
			@Override
			public void operateRecord(boolean isOpen) { 
				if (isOpen) {
					if (Constants.isFullScreen) {
						ivRecord.setImageResource(R.drawable.btn_live_view_record_pre);
					}else {
						ivRecord.setImageResource(R.drawable.btn_live_view_record_pre);
					}
				} else {
					if (Constants.isFullScreen) {
						ivRecord.setImageResource(R.drawable.btn_live_view_record_full);
					}else {
						ivRecord.setImageResource(R.drawable.btn_live_view_record);
					}
				}
			}
			
			@Override
			public void operateSound(boolean isOpen) { 
				if (isOpen) {
					if (Constants.isFullScreen) {
						ivSound.setImageResource(R.drawable.btn_live_view_listen_pre);
					}else {
						ivSound.setImageResource(R.drawable.btn_live_view_listen_pre);
					}
				} else {
					if (Constants.isFullScreen) {
						ivSound.setImageResource(R.drawable.btn_live_view_listen_full);
					}else {
						ivSound.setImageResource(R.drawable.btn_live_view_listen);
					}
				}
			}
			
			@Override
			public void operateMic(boolean isOpen) { 
				if (isOpen) {
					if (Constants.isFullScreen) {
						ivMic.setImageResource(R.drawable.btn_live_view_talk_pre);
					}else {
						ivMic.setImageResource(R.drawable.btn_live_view_talk_pre);
					}
					
					
				} else {
					if (Constants.isFullScreen) {
						ivMic.setImageResource(R.drawable.selector_playback_btn_talk_full);
					}else {
						ivMic.setImageResource(R.drawable.selector_playback_btn_talk);			
					}
				}
			}
        	
        	 //关闭或播放全部
        	@Override
        	public void operateCloseOrPlay(boolean isPlay){
        		if (isPlay) {
        			if (!Constants.isFullScreen) {
            			ivAllStop.setVisibility(View.VISIBLE);
    				    ivAllPlay.setVisibility(View.GONE);
					}
			} else {
				if (!Constants.isFullScreen) {
					ivAllPlay.setVisibility(View.VISIBLE);
					ivAllStop.setVisibility(View.GONE);
				}
			}
        	}
        	
            /** 分屏操作时选择 1 / 4 / 9 / 16 */            
        	@Override
        	public void operateWhichCheck(int num) {
				switch (num) {
				case 1:
					parent.selectWindow(1);
					ivOne.setImageResource(R.drawable.btn_live_view_1_pre);
					ivFour.setImageResource(R.drawable.btn_live_view_4);
					ivNine.setImageResource(R.drawable.btn_live_view_9);
                    ivSixteen.setImageResource(R.drawable.btn_live_view_16);
					break;
				case 4:
					parent.selectWindow(4);
					ivOne.setImageResource(R.drawable.btn_live_view_1);
					ivFour.setImageResource(R.drawable.btn_live_view_4_pre);
					ivNine.setImageResource(R.drawable.btn_live_view_9);
                    ivSixteen.setImageResource(R.drawable.btn_live_view_16);
					break;
				case 9:
					parent.selectWindow(9);
					ivOne.setImageResource(R.drawable.btn_live_view_1);
					ivFour.setImageResource(R.drawable.btn_live_view_4);
					ivNine.setImageResource(R.drawable.btn_live_view_9_pre);
                    ivSixteen.setImageResource(R.drawable.btn_live_view_16);
					break;
				case 16:
				    parent.selectWindow(16);
                    ivOne.setImageResource(R.drawable.btn_live_view_1);
                    ivFour.setImageResource(R.drawable.btn_live_view_4);
                    ivNine.setImageResource(R.drawable.btn_live_view_9);
                    ivSixteen.setImageResource(R.drawable.btn_live_view_16_pre);
                    break;
				default:
					break;
				}
			}
        	
        	@Override
        	public void operateCloudMode(PlayMode lastMode) {
        		exitCloudMode(lastMode); 
    		}

			@Override
			public void unFullScreen() {
				unFullScreenDisplay();
			}

			@Override
			public void operateLight(SmartLightMode smartLightMode, boolean sendCommand) {
				// With sendCommand false only the icon changes and no command is sent. Only the first
				// byte of the parent's array is overwritten before sending.
				switch (smartLightMode) {
				case SMARTLIGHT_OFF:
					ivLight.setImageResource(R.drawable.selector_bottom_light_close);
					if(sendCommand){
						parent.lightModeOff[0]=0x00;
						parent.setLightCommand(1953, parent.lightModeOff);//此处进行命令下发
					}
					break;
				case SMARTLIGHT_MANUAL:
					ivLight.setImageResource(R.drawable.selector_bottom_light_manual);
					if(sendCommand){
						parent.lightModeMANUAL[0]=0x01;
						parent.setLightCommand(1953, parent.lightModeMANUAL);//此处进行命令下发
					}
					
					break;
				case SMARTLIGHT_AUTO:
					ivLight.setImageResource(R.drawable.selector_bottom_light_auto);
					if(sendCommand){
						parent.lightModeAUTO[0]=0x02;
						parent.setLightCommand(1953, parent.lightModeAUTO);//此处进行命令下发
					}
				default:
					break;
				}
			}

        };
        // At this point operationListener exists; the earlier call inside addListener ran before
        // it was created, so this call hands the parent the real listener.
        parent.setOperationListener(operationListener);
        
        // Starts with the split button row visible and the PTZ direction row hidden.
        initMenu();
		
		return mView;
	}
	
	/**
	 * Sizes the scroll strip from Constants.sWidth in integer arithmetic. Example with sWidth
	 * 1120: normal gives 1120*3/56 = 60 px per button and a 360 px strip; large screen gives
	 * 1120*19/280 = 76 px and 456 px. The strip is always six button widths while every child gets
	 * the single button width.
	 */
	private void measureChild() {	
		final int screenWidth = Constants.sWidth;
		int viewWidth = 0;
		// 控件的宽度
		if (isLargeScreen) { // 窗口放大
			viewWidth = screenWidth * 19 / 280;
		} else {
			viewWidth = screenWidth * 3 / 56;
		}

		// 计算ScrollLayout的宽度
		int totalWidth = 6 * viewWidth;
		ViewGroup viewGroup = (ViewGroup) hsView.getChildAt(0);
		LayoutParams vgLayoutParams = viewGroup.getLayoutParams();
		vgLayoutParams.width = totalWidth;
		viewGroup.setLayoutParams(vgLayoutParams);

		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
			viewLayoutParams.width = viewWidth;
			view.setLayoutParams(viewLayoutParams);
		}
	}

	/**
	 * Finds the four split buttons and marks 4 as the initial choice, then points the remaining
	 * toolbar buttons at onClick. The split buttons ignore presses while the grid is being
	 * dragged.
	 */
	private void addListener() {
		ivOne = (ImageView) mView.findViewById(R.id.bt_one_main);
		ivOne.setImageResource(R.drawable.btn_live_view_1);
		ivFour = (ImageView) mView.findViewById(R.id.bt_four_main);
		ivFour.setImageResource(R.drawable.btn_live_view_4_pre);
		ivNine = (ImageView) mView.findViewById(R.id.bt_nine_main);
		ivNine.setImageResource(R.drawable.btn_live_view_9);
		ivSixteen = (ImageView) mView.findViewById(R.id.bt_sixteen_main);
		ivSixteen.setImageResource(R.drawable.btn_live_view_16);
		rgWindow = (RadioGroup) mView.findViewById(R.id.window_group);
		
		//分屏按钮，拖动窗口时不响应
		ivOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PreviewFragment.isDraggingGrid) {
					operationListener.operateWhichCheck(1);
				}
			}
		});
		ivFour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PreviewFragment.isDraggingGrid) {
					operationListener.operateWhichCheck(4);
				}
			}
		});
		ivNine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PreviewFragment.isDraggingGrid) {
					operationListener.operateWhichCheck(9);
				}
			}
		});
		ivSixteen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PreviewFragment.isDraggingGrid) {
					operationListener.operateWhichCheck(16);
				}
			}
		});
		
		// These buttons all route to this fragment's onClick, which switches on the view id.
		ivAllPlay.setOnClickListener(this);
		ivAllStop.setOnClickListener(this);
		hsView.setScrollListener(this);
		ivCapture.setOnClickListener(this);
		ivRecord.setOnClickListener(this);
		ivMic.setOnClickListener(this);
		ivSound.setOnClickListener(this);
		ivCloud.setOnClickListener(this);
		ivZoom.setOnClickListener(this);
		ivShowDevList.setOnClickListener(this);
		ivAddToCollect.setOnClickListener(this);
		ivFullScreen.setOnClickListener(this);
		ivLight.setOnClickListener(this);
		
		// parent is already set in onCreateView; the guard re-fetches it if that ever did not
		// happen.
		if (parent == null) {
			parent = (PreviewFragment) getParentFragment();
		}
		parent.setOperationListener(operationListener);
	}

	@SuppressLint("InflateParams")
	private void initview() {	
		llImageView = (LinearLayout)mView.findViewById(R.id.ll_imageview);
		hsView = (MenuScrollPanel)mView.findViewById(R.id.hscroll_layout);
		leftPull = (ImageView)mView.findViewById(R.id.leftpull);
		rightPull = (ImageView)mView.findViewById(R.id.rightpull);
		
		ivCapture = (ImageView) mView.findViewById(R.id.menu_capture);		
        ivShowDevList = (ImageView) mView.findViewById(R.id.menu_show_dev_list);
        ivFullScreen = (ImageView) mView.findViewById(R.id.menu_full_screen);
        ivAddToCollect = (ImageView) mView.findViewById(R.id.menu_add_to_collect);      
        
        ivLight=(ImageView) mView.findViewById(R.id.menu_smartLight);
        
		ivRecord = (ImageView) mView.findViewById(R.id.menu_record);		
		ivSound = (ImageView) mView.findViewById(R.id.menu_sound);		
		ivMic = (ImageView) mView.findViewById(R.id.menu_mic);
		ivCloud = (ImageView) mView.findViewById(R.id.menu_cloud);		
		ivZoom = (ImageView) mView.findViewById(R.id.menu_digitalZoom);
       
        windowGroup = (LinearLayout) mView.findViewById(R.id.menu_second_home);
        //焦距、聚焦、光圈选项
        cbFocalLength = (CheckBox) mView.findViewById(R.id.bt_focal_length);
        // All three boxes share changeListener, which keeps at most one checked.
        cbFocalLength.setOnCheckedChangeListener(changeListener);
        cbNearfocus = (CheckBox) mView.findViewById(R.id.bt_nearfocus);
        cbNearfocus.setOnCheckedChangeListener(changeListener);
        cbAperture = (CheckBox) mView.findViewById(R.id.bt_large_aperture);
        cbAperture.setOnCheckedChangeListener(changeListener);
       
        llDirection = (LinearLayout) mView.findViewById(R.id.menu_second_direction);          

		//全选按钮
		ivAllPlay = (ImageView) mView.findViewById(R.id.bt_all_play_main);
		ivAllPlay.setVisibility(View.GONE);
		ivAllStop = (ImageView) mView.findViewById(R.id.bt_all_close_main);
		functionLayout = (RelativeLayout)mView.findViewById(R.id.parent_fuction_layout);
		
		parent.setWindowLayout(windowGroup); //底部标题
		parent.setDirectionLayout(llDirection);
        parent.setBottomLayout( (RelativeLayout)mView);
        parent.setFunctionLayout(functionLayout); //底部
	}
	
	private void initMenu() {
		// 开始 -> 第二层菜单
		showWindowMenu(); //显示开始选项
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() { //获取layout的width和height
		if (contentWidth == 0) {
			contentWidth = hsView.getChildAt(0).getWidth();
			hsWidth = hsView.getWidth();
			navigationBarHeight = MainActivity.getBottomStatusHeight(getActivity());
		}
		if(navigationBarHeight!=MainActivity.getBottomStatusHeight(getActivity()) && !Constants.mIsPlaybackMode && Constants.isInPreviewOrPlaybackModule){
			// Recomputes the page width and width ratio against the new usable height, then
			// relayouts the grid on its current page.
			initCurrentPageWidth();
			navigationBarHeight=MainActivity.getBottomStatusHeight(getActivity());
            
			//扩大和缩小窗口
            LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
            mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
            mPagedDragDropGrid.setLayoutParams(lp);
			Constants.mDesityWidth = getDesityWidth(getActivity());
			mPagedDragDropGrid.invalidate();
		}
	}
	
	/**
	 * Computes the play page width from the usable height minus a 5 percent share for the bar and
	 * a 20 percent share for the side panel, both of mScreenHeight. Example: height 1800,
	 * mScreenHeight 1920, panel shown gives ceil(1800 - 1920*0.25) = 1320; large screen drops the
	 * panel share to 1704; full screen uses 1800. In playback mode the 20 percent share always
	 * applies.
	 */
	private void initCurrentPageWidth() {
		Constants.isShowOrHiddenNavigationbar=true;
		int contentHeight = MainActivity.getScreenHeight(getActivity());
		double devOrCloudSize = 0.2;
		if (!Constants.mIsPlaybackMode) {
			devOrCloudSize = isLargeScreen ? 0.0 : 0.2;
		}
		currentPageWidth = (int) Math.ceil(contentHeight - mScreenHeight * (0.05 + devOrCloudSize));
		if (Constants.isFullScreen) {
			currentPageWidth = contentHeight;
		}
	}

	/*
	 * 计算播放窗口占内容区域的比例，去掉底部菜单和设备列表/云台面板所占的部分
	 */
	public static double getDesityWidth(Context context) {
		int contentHeight = MainActivity.getScreenHeight(context);//屏幕的高度
		double devOrCloudSize = 0.2;
		if (!Constants.mIsPlaybackMode) {
			devOrCloudSize = isLargeScreen ? 0.0 : 0.2;
		}
		double ratio = (contentHeight - mScreenHeight * (0.05 + devOrCloudSize)) / contentHeight;
		if (Constants.isFullScreen) {
			ratio = 1;
		}
		return ratio;
	}
	
	public int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}
	
	/** 获取当前选中窗口的云台控制状态 **/
    public PlayMode getPlayMode() {
		return parent.getPlayMode();
	}

     /** 判断是否处于云台操作状态 **/
	public boolean isCloudMode() {
		return getPlayMode() == PlayMode.PTZ;
	}
	
     /** 判断当前播放窗口是否处于电子放大状态 **/
	public boolean isZoomMode() {
		return getPlayMode() == PlayMode.DigitalZoom;
	}

    /**
     * Every toolbar press is dropped while a grid drag is in progress; otherwise each case mostly
     * forwards to the parent and updates local flags and icons.
     */
    @Override
	public void onClick(View v) {
		if (parent == null) {
			parent = (PreviewFragment) getParentFragment();
		}
		if(PreviewFragment.isDraggingGrid){

		}else{
			switch (v.getId()) {
			case R.id.menu_capture: // 抓拍
				parent.capture();
				break;
			case R.id.menu_record: // 录像
				parent.record();
				break;
			case R.id.menu_sound: // 声音
				parent.OpenOrCloseSound(false);
				break;
			case R.id.menu_mic: // 对讲
				parent.OpenOrCloseMic();
				break;
	        // Leaves PTZ or zoom first. Showing the list clears isLargeScreen so the grid ratio
	        // shrinks; hiding it sets isLargeScreen so the grid widens. Either way scrolling ends
	        // up enabled and the PTZ panel is closed.
	        case R.id.menu_show_dev_list:
	        	exitCloudMode(parent.getPlayMode());
	            if (!isDevListShown) {    	
	            	LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
	            	mPagedDragDropGrid.setLayoutParams(lp1);
    				isLargeScreen = false;
    				Constants.mDesityWidth = getDesityWidth(getActivity());		
    				mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
    				mPagedDragDropGrid.setScrollAble(false);
    	            mPagedDragDropGrid.invalidate();
    				LayoutParams lp2 = mIndicator.getLayoutParams();
    				mIndicator.setLayoutParams(lp2);
    				
    				rlDevlist.setVisibility(View.VISIBLE);
    				isDevListShown = true;
	                ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
				}else{
					isLargeScreen = true;
					LayoutParams lp2 = mPagedDragDropGrid.getLayoutParams();
					mPagedDragDropGrid.setLayoutParams(lp2);
					mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
					mPagedDragDropGrid.notifyDataSetChanged();
					//放大
					LayoutParams lp1 = mView.getLayoutParams();                    
                    mView.setLayoutParams(lp1);
                    
                    Constants.mDesityWidth = getDesityWidth(getActivity());
					mPagedDragDropGrid.invalidate();
				
					LayoutParams lp3 = mIndicator.getLayoutParams();
					mIndicator.setLayoutParams(lp3);
					
    				rlDevlist.setVisibility(View.GONE);
    				isDevListShown = false;
	                ivShowDevList.setImageResource(R.drawable.selector_show_device_list);//图标变
				}
				mPagedDragDropGrid.setScrollAble(true);//设置可滑动
				//隐藏云台面板
				isCloundMode = false;
				ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
				rlCloud.setVisibility(View.GONE);
				hsView.invalidate();
	            break;
			case R.id.menu_add_to_collect://收藏按钮
				// The favourites popup opens only if the parent holds at least one device.
				if(PreviewFragment.mDeviceList.size() != 0){
					LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.collect_device_dialog, null);
					mIvCollectDevice = (ImageView) dialogView.findViewById(R.id.iv_collect_channel);
					mIvCollectPicture = (ImageView) dialogView.findViewById(R.id.iv_collect_picture);
					
					mIvCollectDevice.setOnClickListener(this);
					mIvCollectPicture.setOnClickListener(this);
					
					collectDialog = new Dialog(getActivity(),R.style.CustomDialogTheme);
					collectDialog.setContentView(dialogView);
		        	
					Window window = collectDialog.getWindow();
					
					WindowManager windowManager = getActivity().getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					WindowManager.LayoutParams lp = window.getAttributes();
					
                    // Places the popup by what is showing. Example sWidth 1100, sHeight 600: with
                    // the device list x = 100 and y = 240; with the PTZ panel x = -100; with
                    // neither x = 0; in full screen x = 122 and y = 210. Size is 100 by 40 px.
                    if (!Constants.isFullScreen) {
                        if (isDevListShown) {  
                            lp.x = Constants.sWidth / 11;
                            lp.y = Constants.sHeight * 2 / 5;
                        } else if (isCloundMode) {
                            lp.x = -Constants.sWidth / 11;
                            lp.y = Constants.sHeight * 2 / 5;
                        } else {
                            lp.x = 0;
                            lp.y = Constants.sHeight * 2 / 5;
                        }
                    } else {
                        lp.x = Constants.sWidth / 9;
                        lp.y = Constants.sHeight * 7 / 20;
                    }
                    lp.width = Constants.sWidth / 11;  
					lp.height = Constants.sHeight / 15;
					window.setAttributes(lp);
					collectDialog.show();
				}
				break;
			case R.id.bt_all_close_main:
				// Play-all and stop-all share lastAllClickTime. The first press always goes
				// through. After that, a press of either button within allClickInterval (800 ms)
				// of the last accepted press is ignored. Example: stop at t = 0 and play at
				// t = 500 ms is dropped; play at t = 900 ms runs.
				if(lastAllClickTime==0){
					parent.setIsAllStop(true);
					parent.stopAll(true, false);
		    		isAllPlay = false;
					lastAllClickTime = System.currentTimeMillis();
				}else{
					if(System.currentTimeMillis() - lastAllClickTime > allClickInterval){
						parent.setIsAllStop(true);
						parent.stopAll(true, false);
			    		isAllPlay = false;
						lastAllClickTime = System.currentTimeMillis();
					}		
				}
				break;
			case R.id.bt_all_play_main:
				if(lastAllClickTime==0){
					parent.setIsAllStop(false);
					parent.playAll();
		    		isAllPlay = true;	    	
					lastAllClickTime  = System.currentTimeMillis();
				}else{
					if(System.currentTimeMillis() - lastAllClickTime > allClickInterval){
						parent.setIsAllStop(false);
						parent.playAll();
			    		isAllPlay = true;
						lastAllClickTime = System.currentTimeMillis();
					}
				}
				break;
			// A second press while zoomed leaves zoom through exitCloudMode. Entering needs a
			// playing window and forces a single window; from PTZ it also clears the PTZ state
			// and, when windowed, widens the grid and hides the device list and PTZ panel. Both
			// split and direction rows end hidden.
			case R.id.menu_digitalZoom://电子放大
				if (isZoomMode()) {				
					exitCloudMode(parent.getPlayMode());
				} else {
					if (parent.isPlaying()) {
						if (isCloudMode()) {
							if (Constants.isFullScreen) {
								ivCloud.setImageResource(R.drawable.btn_live_view_ptz_2x_full);
								isCloundModeInFullScreen = false;
								parent.mVerticalMenu.showCloudMode(false);
								isCloundMode = false;
							}else {
								ivCloud.setImageResource(R.drawable.btn_live_view_ptz_2x);
							}
							parent.setPlayMode(PlayMode.DigitalZoom);//设置电子放大
							parent.selectWindow(1);
							if (!Constants.isFullScreen) {
								isLargeScreen = true;
								LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
								mPagedDragDropGrid.setLayoutParams(lp1);
								mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
								Constants.mDesityWidth = getDesityWidth(getActivity());
								LayoutParams lp = mView.getLayoutParams();
								mView.setLayoutParams(lp);
								mPagedDragDropGrid.invalidate();
		
								isDevListShown = false;
								ivShowDevList.setImageResource(R.drawable.selector_show_device_list);
								
								rlCloud.setVisibility(View.GONE);
								isCloundMode = false;
								ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
							}
						}else{//不在云台模式
							parent.setPlayMode(PlayMode.DigitalZoom);
							ivOne.setImageResource(R.drawable.btn_live_view_1_pre);
					        ivFour.setImageResource(R.drawable.btn_live_view_4);
					        ivNine.setImageResource(R.drawable.btn_live_view_9);
                            ivSixteen.setImageResource(R.drawable.btn_live_view_16);
					        parent.selectWindow(1);
						}						
						ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
						hiddenFunctionMenu();
					}
				}
				break;
		    // Windowed, the first block toggles the rlCloud panel and the grid layout, then the
		    // second block enters PTZ on a single window if the panel is now open and video plays,
		    // or leaves PTZ if already in it. In full screen the vertical menu replaces the panel
		    // and isCloundModeInFullScreen is the toggle.
		    case R.id.menu_cloud://ptz
        		if (!Constants.isFullScreen) {
	        		if (isCloundMode) {	    			
	        			// isNeedShowDevList remembers whether the list was open when the panel
	        			// opened, so closing the panel brings the list back; otherwise the grid
	        			// widens.
	        			if (isNeedShowDevList) {
	        				isLargeScreen = false;          				
	    					LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
	    					mPagedDragDropGrid.setLayoutParams(lp1);
	    					Constants.mDesityWidth = getDesityWidth(getActivity());
							mPagedDragDropGrid.invalidate();
		    				
		    				LayoutParams lp2 = mIndicator.getLayoutParams();
		    				mIndicator.setLayoutParams(lp2);
		    				
    						rlDevlist.setVisibility(View.VISIBLE);
    						isDevListShown = true;
	        	            ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
	        			} else {
	        				isLargeScreen = true;	        	            

    						LayoutParams lp2 = mPagedDragDropGrid.getLayoutParams();
    	                    mPagedDragDropGrid.setLayoutParams(lp2);
	    					Constants.mDesityWidth = getDesityWidth(getActivity());
	
							LayoutParams lp1 = mView.getLayoutParams();                    
		                    mView.setLayoutParams(lp1);
		                    
							mPagedDragDropGrid.invalidate(); 
							
							LayoutParams lp3 = mIndicator.getLayoutParams();
		    				mIndicator.setLayoutParams(lp3);
		    				
    						isDevListShown = false;
	        	            ivShowDevList.setImageResource(R.drawable.selector_show_device_list);//变色
						}
	        			rlCloud.setVisibility(View.GONE);
	    				isCloundMode = false;
	    				ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
	        		} else {
	        			// Records whether the list was showing before it is hidden for the panel.
	        			if (!isDevListShown) {
	        				isNeedShowDevList = false;
						} else {
							rlDevlist.setVisibility(View.GONE);
							isNeedShowDevList = true;
						}
	        			isLargeScreen = false;
						isDevListShown = false;
						mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
						ivShowDevList.setImageResource(R.drawable.selector_show_device_list);
						
	        			rlCloud.setVisibility(View.VISIBLE);

	    				LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
	    				mPagedDragDropGrid.setLayoutParams(lp1);
	    				Constants.mDesityWidth = getDesityWidth(getActivity());
						
						mPagedDragDropGrid.invalidate();
	    				
	    				LayoutParams lp2 = mIndicator.getLayoutParams();
	    				mIndicator.setLayoutParams(lp2);
	    				
	    				isCloundMode = true;
    					ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
	        		}
					// If the panel opened while nothing plays, only the panel toggles and the mode
					// stays unchanged.
					if (!isCloudMode()) {
	        			if (isCloundMode && parent.isPlaying()) {
		        			mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
		        			if (isZoomMode()) {
		        				ivZoom.setImageResource(R.drawable.btn_live_view_e);
		        				parent.setPlayMode(PlayMode.PTZ);
		        				parent.selectWindow(1);
		        			}else{
		        				parent.setPlayMode(PlayMode.PTZ);
		        		        ivOne.setImageResource(R.drawable.btn_live_view_1_pre);
		    			        ivFour.setImageResource(R.drawable.btn_live_view_4);
		    			        ivNine.setImageResource(R.drawable.btn_live_view_9);
                                ivSixteen.setImageResource(R.drawable.btn_live_view_16);
		    			        parent.selectWindow(1);
		        			}
		        			parent.attachPTZView();
		        			showDirectionMenu();
							ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
	        			}
	        		} else {
	        			exitCloudMode(parent.getPlayMode());
	        		}
        		} else {
        			// Full screen path: turning PTZ off here also leaves the mode through
        			// exitCloudMode; turning it on switches mode only when the parent is playing.
        			if (isCloundModeInFullScreen) {
        				isCloundModeInFullScreen = false;
        				ivCloud.setImageResource(R.drawable.btn_live_view_ptz_2x_full);
        				parent.mVerticalMenu.showCloudMode(false);
        				exitCloudMode(parent.getPlayMode());
					} else {
    					parent.mVerticalMenu.showCloudMode(true);
    					ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
    					isCloundModeInFullScreen = true;
    					if (parent.isPlaying()) {
    	        			if (isZoomMode()) {
    	        				ivZoom.setImageResource(R.drawable.btn_live_view_e_full);
    	        				parent.setPlayMode(PlayMode.PTZ);
    	        				parent.selectWindow(1);
    	        			}else{
    	        				parent.setPlayMode(PlayMode.PTZ);
    	        		        ivOne.setImageResource(R.drawable.btn_live_view_1_pre);
    	    			        ivFour.setImageResource(R.drawable.btn_live_view_4);
    	    			        ivNine.setImageResource(R.drawable.btn_live_view_9);
                                ivSixteen.setImageResource(R.drawable.btn_live_view_16);
    	    			        parent.selectWindow(1);
    	        			}	        			
    	        			parent.attachPTZView();
    	        			showDirectionMenu();
    						ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
    					}
					}
	        	}
        		break;        		
			case R.id.menu_full_screen:
				if (!Constants.isFullScreen) {
					fullScreenDisplay();
					// lastFullScreenSwitch is 0 until the button is first used, then 1 after
					// entering and 2 after leaving full screen.
					lastFullScreenSwitch = 1;
				}else{              
					unFullScreenDisplay();
					lastFullScreenSwitch = 2;
				}
				break;
			case R.id.iv_collect_channel:
				collectDevice();
				break;
			case R.id.iv_collect_picture:
				showAddPicDialog();
				break;

			case R.id.menu_smartLight:
				// Only acts when the parent is playing and its smartLightSetFlag is set; each
				// press moves OFF to MANUAL, MANUAL to AUTO and AUTO to OFF and sends the command.
				if(!parent.isPlaying() || !parent.smartLightSetFlag) break;
				switch (parent.getSmartLightMode()) {
				case SMARTLIGHT_OFF:
					operationListener.operateLight(SmartLightMode.SMARTLIGHT_MANUAL,true);
					break;
				case SMARTLIGHT_MANUAL:
					operationListener.operateLight(SmartLightMode.SMARTLIGHT_AUTO,true);
					break;
				case SMARTLIGHT_AUTO:
					operationListener.operateLight(SmartLightMode.SMARTLIGHT_OFF,true);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}  
		}
	}
    
	/**
	 * @Title: collectDevice
	 * @Description: 收藏当前选中窗口的设备到收藏夹
	 */
	public void collectDevice(){
		// mDeviceList is keyed by global position. A null entry opens no dialog.
		device = PreviewFragment.mDeviceList.get(parent.getGlobalPos(parent.mCurrentPos, false));
		if(device != null){
			showCollectDialog();
		}
	}
	
	/**
	 * Kept in a field so its own button handlers can pass it to noClose.
	 */
	private AlertDialog folderNameDialog = null;
	/**
	 * @Title: showInputDialog
	 * @Description: 显示输入新的收藏夹标题对话框
	 */
	private void showInputDialog() {
		
		LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input, null);
		// The input layout's first child must be the EditText.
		final EditText et = (EditText) ll.getChildAt(0);

	     folderNameDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.preview_input_pic_name))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String text = et.getText().toString();
										if (TextUtils.isEmpty(text)) {
											noClose(folderNameDialog, false);
											toast(getString(R.string.favorite_empty));
										} else {
											int addResult = DbService.getInstance(getActivity()).addFolder(text);
											if (addResult == 0) {
												Toast.makeText(getActivity(),
														getString(R.string.favorite_exists), Toast.LENGTH_LONG).show();
												noClose(folderNameDialog, false);
											} else if (addResult == 1) {
												// On success this dialog may close again after a
												// refusal, both collect dialogs close and the
												// folder dialog is rebuilt so the new folder
												// appears.
												noClose(folderNameDialog, true);
												folderDialog.dismiss();
												collectDialog.dismiss();
												showCollectDialog();
											}
										}
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										noClose(folderNameDialog, true);
									}
								}).setView(ll).create();
	     
         folderNameDialog.getWindow().setGravity(Gravity.CENTER);
         folderNameDialog.show();
	}
	
	/**
	 * Each folder name goes into a map under the key name, which the adapter binds to
	 * tv_floder_name. Positions in strings and contents match, so either can be indexed by the
	 * clicked position.
	 */
	public void setFolderList(ListView lv, final String[] strings) {
		
		final List<Map<String, String>> contents = new ArrayList<Map<String, String>>();
		for (int i=0; i<strings.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", strings[i]);
			contents.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), 
				contents, R.layout.collect_folder_item,
				new String[] { "name" }, new int[] { R.id.tv_floder_name });
		lv.setAdapter(adapter);
		// Adds the current device to the clicked folder, swaps in a fresh
		// CollectChannelListFragment when the parent's mDevClickNum is 2, then closes both
		// favourites dialogs.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//根据选择的文件信息，进行添加设备操作
			    DbService dbService = DbService.getInstance(getActivity());
			    selectDevices.clear();
			    selectDevices.add(device);
			    dbService.batchAddDevice(selectDevices, strings[position]);
				
			    if(PreviewFragment.mDevClickNum == 2){
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					
					CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
				
					transaction.replace(R.id.ll_dev_list_fragment,collectChannelListFragment);  
					transaction.commit();
			    }

				folderDialog.dismiss();
				collectDialog.dismiss();
				toast(R.string.operation_success);
			}
		});
		
		// A long press asks to delete the folder; returning true keeps the short click from also
		// firing.
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String folderName = contents.get(position).get("name");
				deleteFolder(folderName, getActivity());
				return true;
			}

		});
	}
	
	/**
	 * Deletion is keyed by folder name together with the stored user name; afterwards the folder
	 * dialog is rebuilt so the list drops it. Cancel does nothing beyond closing.
	 */
	protected void deleteFolder(final String folderName, final Context context) {
		AlertDialog deleteDialog = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.resure_delete))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String username = SpUtil.getInstance(context).getUserName();
								DbService.getInstance(getActivity()).deleteFolder(folderName, username);
								folderDialog.dismiss();
								showCollectDialog();
							}
						})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {			
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();

		deleteDialog.show();
	}
	
	//显示收藏dialog
	private void showCollectDialog()
	{
		folderList = DbService.getInstance(getActivity()).getFolders();
		
		String[] strings = new String[folderList.size()];
		for(int i=0; i<folderList.size();i++) {
			strings[i] = folderList.get(i).getName();
		}
		
		LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.collect_dialog, null);
		ImageView ivAddFolder = (ImageView) dialogView.findViewById(R.id.iv_collect_title_addfolder);
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.cancel_collect);		
		tvCancel.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				folderDialog.dismiss();
				collectDialog.dismiss();
			
			}
		});
		
		ivAddFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog();
			}
		});
		final ListView lv = (ListView) dialogView.findViewById(R.id.collect_folder_list);
		setFolderList(lv, strings);
		
		folderDialog = new Dialog(getActivity(),R.style.CustomDialogTheme);
		folderDialog.setContentView(dialogView);
		
		Window window = folderDialog.getWindow();

		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		folderDialog.show();
	}
		
	private AlertDialog picNameDialog = null;

	/**
	 * Suggests the next free default name. Saved names matching the My View pattern have their
	 * number read after the first seven characters; the highest plus one is offered. Example: My
	 * View 2, My View 5 and Garage give My View 6; no matches or no saved list gives My View 0.
	 */
	private void showAddPicDialog()
	{
		final LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input, null);
		final EditText et = (EditText) ll.getChildAt(0);
		
		String toastString = et.getText().toString();
		List<String> picNames = new ArrayList<String>();
		Object object = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getChannelPic());
		if (object != null) {
			picNames = (ArrayList<String>)object;
			int max = -1;
			String regEx = "My View \\s*\\d+\\s*";
			for (int i = 0; i < picNames.size(); i++) {
				String savedName = picNames.get(i);
				if (savedName.matches(regEx)) {
					String numberText = savedName.substring(7).trim();
					int number = Integer.parseInt(numberText);
					if (max <= number) {
						max = number;
						continue;
					} else {
						continue;
					}
				} else {
					continue;
				}
			}
			if (-1 != max) {
				et.setText("My View " + (max + 1));
			} else {
				et.setText("My View 0");
			}
			
		} else {
			et.setText("My View 0");
		}
		
		picNameDialog = new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.preview_input_pic_name)) 
		 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) { 
			 String text = et.getText().toString();
			 if (TextUtils.isEmpty(text)) {
					noClose(picNameDialog, false);
					toast(getString(R.string.preview_collect_pic_name_empty));
				} else {//执行添加到图片文件夹
					ArrayList<String> latestPicNames = new ArrayList<String>();
					Object object = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getChannelPic());
					if (object != null) 
						latestPicNames = (ArrayList<String>)object;
					if (isHaveSameName(text, latestPicNames)) {//如果有相同的收藏图片名称,退出当前不隐藏对话框
						noClose(picNameDialog, false);
						toast(getString(R.string.favorite_exists));
					} else {
						latestPicNames.add(text);
						SpUtil.getInstance(getActivity()).setChannelPic(SpUtil.getInstance(getActivity()).serialize(latestPicNames));
						parent.saveMessageLastLoad(text);
						if (PreviewFragment.mDevClickNum == 3) {
							FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
							
							CollectPictureListFragment collectPictureListFragment = new CollectPictureListFragment();
						
							transaction.replace(R.id.ll_dev_list_fragment,collectPictureListFragment);  
							transaction.commit();
	    				}
						noClose(picNameDialog, true);
						collectDialog.dismiss();
						toast(R.string.operation_success);
					}
				}
		 	} 
		 })  
		 
		 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
			 public void onClick(DialogInterface dialog, int which) { 
				 noClose(picNameDialog, true);
				 // Cancel also closes the favourites popup that opened this dialog.
				 collectDialog.dismiss();
			 } 
		 }) 
		 .setView(ll).create(); //设置对话框的显示内容
		picNameDialog.getWindow().setGravity(Gravity.CENTER);
        picNameDialog.show();
	}
	/**
	 * Sets the private mShowing field declared by the dialog's direct superclass, found by
	 * reflection. For the AlertDialogs passed here that superclass is Dialog; any lookup or access
	 * failure is only printed, so the dialog then closes as usual.
	 */
	public static  void  noClose(Dialog dialog, boolean showing)
	{
        try { 
        	Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
            field.setAccessible(true); 
            // 设置mShowing，控制点击按钮后对话框是否关闭
            field.set(dialog, showing); 
        } catch (NoSuchFieldException e) {
            e.printStackTrace(); 
        } catch (IllegalAccessException e) {
            e.printStackTrace(); 
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } 
    }
	
	//判断图片收藏夹是否同名
		private boolean isHaveSameName(String text, ArrayList<String> data) {
			boolean flag = false;
			for (int i = 0; i < data.size(); i++) {
				if (text.equals(data.get(i))) {
					flag = true;
				}
			}
			return flag;
		}
	
  
	/*
	 * 退出云台/电子放大状态
	 */
	public void exitCloudMode(PlayMode lastMode) {
		//底部显示窗口标识
	    parent.dettachPTZView();//底部标识切换
	    showWindowMenu();
	    if (parent.setPlayMode(PlayMode.Other)) {
	    	if (lastMode == PlayMode.PTZ) {
	    		if (Constants.isFullScreen) {
	    			ivCloud.setImageResource(R.drawable.selector_bottom_cloud_full);
				}else {
					ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
				}	    	
	    	}else if (Constants.isFullScreen) {
				ivZoom.setImageResource(R.drawable.selector_bottom_dzoom_full);	
			} else{
				ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
			}
	    	if (parent.mPlayWindow.getWindowNum() == 1) {
	    		parent.backToLastWindowState();
			}
	    }
	}
	
	/**
	 * The popup's background alpha 100 is out of 255; it is placed at the top, 80 dp above
	 * Constants.gridBottomPos.
	 */
	public void showPopupWindow(int id) {
		initPopupWindow(id);
		if (isShowPopWindow()) {		
			mPopWindow.dismiss();
		}
		popView.getBackground().setAlpha(100);
		mPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0,
				Constants.gridBottomPos - DensityUtil.dip2px(getActivity(), 80));
	}
	
	private boolean isShowPopWindow() {
		return mPopWindow != null  && mPopWindow.isShowing();
	}
	
	View popView;	
	/**
	 * Picks the plus and minus buttons for the chosen lens layout and gives them this fragment's
	 * touch handling. Any previous popup is dismissed before the new one, 5/8 of sWidth wide,
	 * replaces it; for example sWidth 1600 gives 1000 px.
	 */
	private void initPopupWindow(int id) {
	    popView = LayoutInflater.from(getActivity()).inflate(id, null);
	    switch (id) {
        case R.layout.pop_focus_length:     
            ivAdd = (ImageView) popView.findViewById(R.id.add_focal_length);
            ivReduce = (ImageView) popView.findViewById(R.id.reduce_focal_length);
            break;
        case R.layout.pop_nearfocus:
            ivAdd = (ImageView) popView.findViewById(R.id.add_focus);
            ivReduce = (ImageView) popView.findViewById(R.id.reduce_focus);
            break;
        case R.layout.pop_aperture:
            ivAdd = (ImageView) popView.findViewById(R.id.add_aperture);
            ivReduce = (ImageView) popView.findViewById(R.id.reduce_aperture);
            break;
        default:
            break;
        }
	    ivAdd.setOnTouchListener(this);
	    ivReduce.setOnTouchListener(this);
	    
	    if (mPopWindow != null) {
	    	mPopWindow.dismiss();
		}
	    int width = (int) (Constants.sWidth * 5 / 8.0F);
	    mPopWindow = new PopupWindow(popView, width, LayoutParams.WRAP_CONTENT);
		setOutSideDimiss();
		mPopWindow.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss() {
                // Closing the popup, by outside touch or otherwise, unchecks all three lens boxes.
                cbNearfocus.setChecked(false);
                cbAperture.setChecked(false);
                cbFocalLength.setChecked(false);
            }
        });
	}
	
	/**
	 * A background drawable together with outside touch lets a tap outside the popup dismiss it.
	 */
	public void setOutSideDimiss() {
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void dimissPopupWindow() {
		if (isShowPopWindow()) {
			mPopWindow.dismiss();
		}
	}
	
    @Override
    public void onStop() {
        super.onStop();
        if (mPopWindow != null) {
        	mPopWindow.dismiss();
		}
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (parent == null) {
			parent = (PreviewFragment) getParentFragment();
		}
		int actionId = event.getAction();
		switch (actionId) {
        // DOWN and MOVE both send the start command (false), UP and CANCEL send the stop command
        // (true). Other actions send nothing.
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        	//按下命令
        	parent.excuteCommand(v, false);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	parent.excuteCommand(v, true);
            break;
        }
		return true;
	}

	/**
	 * The split row and PTZ direction row share one spot; this shows direction controls,
	 * showWindowMenu does the reverse and hiddenFunctionMenu hides both for digital zoom.
	 */
	public void showDirectionMenu() { //两个方向布局控制
		windowGroup.setVisibility(View.GONE);
		llDirection.setVisibility(View.VISIBLE);
	}
	
	public void showWindowMenu() {		
		llDirection.setVisibility(View.GONE);
		windowGroup.setVisibility(View.VISIBLE);
        
	}
	
	public void hiddenFunctionMenu() {//隐藏
		llDirection.setVisibility(View.GONE);
        windowGroup.setVisibility(View.GONE);
	}
	
	@Override
	public void onScroll(int scrollX) {
		measureChild(); //还是设置宽度

		if(Utils.isPortait(getActivity())){
			if (scrollX == 0) {
				leftPull.setVisibility(View.GONE);
				rightPull.setVisibility(View.VISIBLE);
			} else if (scrollX < leftArrowThreshold) {
				leftPull.setVisibility(View.GONE);
				rightPull.setVisibility(View.VISIBLE);
			} else if (scrollX >= leftArrowThreshold && scrollX <= (contentWidth - hsWidth - rightArrowThreshold)) {
				leftPull.setVisibility(View.VISIBLE);
				rightPull.setVisibility(View.VISIBLE);
			} else if (scrollX > (contentWidth - hsWidth - rightArrowThreshold)) {
				leftPull.setVisibility(View.VISIBLE);
				rightPull.setVisibility(View.GONE);
			}
		}else{
			leftPull.setVisibility(View.GONE);
			rightPull.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollCompeleted() {

	}
	
	long lastAllClickTime = 0;
	long startAllTime = 0 ;
	int  allClickInterval = 800;//800毫秒内只执行一次点击事件
	
}
