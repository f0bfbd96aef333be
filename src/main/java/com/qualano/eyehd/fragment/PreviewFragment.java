/*
 * Runs the live preview screen: a paged grid of camera windows, each tied by its global position
 * to a device in the static mDeviceList and to a PlayerCore in pcList, plus PTZ, lens, audio, talk
 * and smart light controls for the selected window. A window-count change reaches onWndNumChanged
 * and onStarted; preparePcList creates or clears players, and message 564 repeats until
 * onCompleted sets isCompleted, which triggers 837 and startPlay, then setPlayParams and play.
 * StateThread polls every player every 500 ms and posts message 0; handleAccordingState turns each
 * state into labels, buttons and reconnects. Per-position tables must move together when windows
 * are dragged.
 */
package com.qualano.eyehd.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.adapter.PlayAdapter;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.app.SdkApi;
import com.qualano.eyehd.app.StopRunnable;
import com.qualano.eyehd.constants.ChoiceMode;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.ItemPosition;
import com.qualano.eyehd.entity.PlayWindow;
import com.qualano.eyehd.listener.WindowNumListener;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.listener.impl.SimpleOperationListener;
import com.qualano.eyehd.listener.onLayoutListener;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.task.ThreadPool;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.DeviceManager;
import com.qualano.eyehd.utils.FileUtils;
import com.qualano.eyehd.utils.LogUtils;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.Utils;
import com.qualano.eyehd.widget.CircleFlowIndicator;
import com.qualano.eyehd.widget.MyImageView;
import com.qualano.eyehd.widget.PTZView;
import com.qualano.eyehd.widget.VerticalMenuLayout;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.qualano.eyehd.widget.playwindow.DragDropGrid;
import com.qualano.eyehd.widget.playwindow.OnItemClickListener;
import com.qualano.eyehd.widget.playwindow.OnPageChangedListener;
import com.qualano.eyehd.widget.playwindow.PagedDragDropGrid;
import com.qualano.eyehd.widget.playwindow.PlayCell;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewFragment extends BaseWindowFragment implements WindowNumListener, onLayoutListener, View.OnClickListener {
	/**
	 * PTZ codes sent through ExcuteCloudCommand; MD_STOP is sent on finger up, on touch cancel and
	 * on button release to end the motion started by the direction or lens codes.
	 */
	public final byte MD_STOP = 0;
	public static final byte MD_UP = 9;
	public static final byte MD_DOWN = 10;
	public static final byte MD_LEFT = 11;
	public static final byte MD_RIGHT = 12;
	/**
	 * Lens codes that excuteCommand sends while a lens button is held down; releasing the button
	 * sends MD_STOP.
	 */
	public final byte ACTION_ZOOMADD = 6;
	public final byte ACTION_ZOOMReduce = 5;
	public final byte ACTION_FOCUSADD = 7;
	public final byte ACTION_FOCUSReduce = 8;
	public final byte ACTION_Circle_Add = 13;
	public final byte ACTION_Circle_Reduce = 14;
	public static final byte MD_LEFT_UP = 35;
	public static final byte MD_RIGHT_UP = 36;
	public static final byte MD_LEFT_DOWN = 37;
	public static final byte MD_RIGHT_DOWN = 38;
	/**
	 * Sizing values read in onCreateView; mScreenWidth holds the display height and mScreenHeight
	 * the display width, and the layout code divides them in that sense.
	 */
	private static int mScreenHeight;
	private static int mScreenWidth;
	private GestureDetector gestureScanner;
	public VerticalMenuLayout mVerticalMenu;
	private BottomMenuPanel bottomMenu;
	private CloudPtzFrg cloudPtzFrg;
	private PreviewDevFrag previewDevFrag;
	private LinearLayout mLlCloud;
	private LinearLayout mLlDevList;
	private RelativeLayout mIndicator;
	private ChoiceMode mChoiceMode;
	private View mView;
	/**
	 * StopRunnable per global position, sized 64 to match the 64-window cap in onWndNumChanged and
	 * the index < 64 guard in removeCallBack; preparePcList creates them, clearAtPos receives
	 * them, and removeCallBack takes them off mPlayer.handler.
	 */
	private StopRunnable[] stopRunnables = new StopRunnable[64];
	private final int requestCode = 100;
	/**
	 * Window count in use before switching to single-window view; backToLastWindowState restores
	 * it and onWndNumChanged rounds the single-view page count with it.
	 */
	private int lastWindowNum = -1;
	/**
	 * Set when the low-memory check in handler message 0 fires, so the check and its stopAll run
	 * once; loading a new device list resets it.
	 */
	public boolean isNeedStopDevice = false;
	/**
	 * Failed-state count per position, raised by dealPlayFail; a playing state (2) deletes the
	 * entry, so the reconnect schedule starts again from zero after any success.
	 */
	private SparseIntArray retryCounts = new SparseIntArray();
	/**
	 * Positions stopped on purpose (deleteWindow, or stopAll while mAllStop is set); a connecting
	 * state (1) at such a position is labelled as stopping rather than connecting, and adding a
	 * device back clears the flag.
	 */
	private SparseBooleanArray isNeedStopList = new SparseBooleanArray();
	/**
	 * Global window position to device, shared by all instances and handed to PlayAdapter; keys
	 * may have gaps, and a missing key is an empty window showing the add button.
	 */
	public static ConcurrentHashMap<Integer, Device> mDeviceList = new ConcurrentHashMap<Integer, Device>();
	/**
	 * Selects which list fragment selectDevice and getDeviceFromLeftList show: 2 picks
	 * CollectChannelListFragment, any other value DeviceListFragment.
	 */
	public static int mDevClickNum = 1;
	/**
	 * True while a grid cell is being dragged; the device-list entry points ignore new lists while
	 * it is set, and onPause ends an unfinished drag.
	 */
	public static boolean isDraggingGrid = false;
	public static int mWindowNum = 4;

	/**
	 * Set after a full stop; showState then labels ready windows as stopped, and onResume and
	 * getDeviceFromLeftList clear the device map before adding a new device.
	 */
	public static boolean mAllStop = false;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment;
	 * StateThread, stopAll's worker and the smart light threads route all view work through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// player state and speed of one window
			case 0:
				// Memory is checked on every state message until the first low reading; that
				// reading stops every player, drops the device list (canReplay false) and marks
				// everything stopped.
				if (!isNeedStopDevice) {
					if (isMemoryLow()) {
						isNeedStopDevice = true;
						stopAll(false, true);
						toast(R.string.preview_Memorywarning);
						mAllStop = true;
					}
				}
				Bundle bundle = msg.getData();
				// When the current window reports state 2 (playing) and smartLightFlag is armed,
				// positionChange queries the smart light once; item clicks, swaps, page changes
				// and new play parameters re-arm the flag.
				if (2 == (msg.arg1)) {
					if (currentPosition == (mCurrentPos + (currentPage * mPlayWindow.getWindowNum()))) {
						if (smartLightFlag) {
							positionChange();
							smartLightFlag = false;
						}
					}
				}
				// isChangeWindow is set while preparePcList rebuilds players and during a drag,
				// when positions are moving, so state messages are not applied to cells then.
				if (!isChangeWindow) {
					int position = msg.arg2;
					handleAccordingState(getActivity(), msg.arg1, position);
					// Sound and mic state are re-applied for the selected window's global position
					// on every state message, so the toolbar follows whichever window is selected.
					int globalPos = getGlobalPos(mCurrentPos, false);
					openAudio(globalPos);
					correctSoundAndMicStatus();
					// A cancel click stops all players once, keeping the devices so they can be
					// replayed, and then clears the flag so the next message does not repeat it.
					if (Constants.isCliekedCancel) {
						if (!mAllStop) {
							stopAll(true, false);
							mAllStop = true;
						}
						Constants.isCliekedCancel = false;
					}
					// After a continue click everything is resumed, but only once a full stop is
					// in effect and a stopped state (4) arrives; the preview-side flag is then
					// cleared so playAll runs once.
					if (Constants.isClickedContinue && Constants.isClickedContinueInPreview && mAllStop
							&& msg.arg1 == 4) {
						playAll();
						mAllStop = false;
						Constants.isClickedContinueInPreview = false;
					}
					// Only the selected window's frame rate and bit rate reach the speed label;
					// values for other windows are dropped.
					if (position == globalPos) {
						int fps = bundle.getInt("fps", 0);
						int kbps = bundle.getInt("kbps", 0);
						setSpeed(fps, kbps);
					}
				}
				break;
			// whether every window is stopped
			case 1:
				// msg.obj is the Boolean posted by StateThread; true means every polled player
				// reported 0 or 4 while the device map was not empty, and both menus then show the
				// play control instead of close.
				boolean isAllStop = (Boolean) msg.obj;
				if (isAllStop) {
					operationListener.operateCloseOrPlay(false);
					mVerticalOperationListener.operateCloseOrPlay(false);
				} else {
					operationListener.operateCloseOrPlay(true);
					mVerticalOperationListener.operateCloseOrPlay(true);
				}
				break;
			// stopAll finished
			case 291:
				// Posted by stopAll's worker after every player is queued for stopping. canReplay
				// false also drops the device list so windows come back empty; isStop false
				// rebuilds the grid with force set, but only while the fragment is still added.
				boolean canReplay = msg.getData().getBoolean("canReplay");
				boolean isStop = msg.getData().getBoolean("isStop");
				mPlayer.clearAll();
				if (!canReplay) {
					mDeviceList.clear();
				}
				LogUtils.i("handler StopAllCompleted");
				if (!isStop && isAdded()) {
					mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, false, -1);
				}
				break;
			// wait until the grid is laid out, then start playing
			case 564:
				// Re-posts itself with no delay until onCompleted or onPageChanged sets
				// isCompleted, then sends a single 837 and clears the flag, so the next start
				// waits for the grid again.
				if (isCompleted) {
					handler.sendEmptyMessage(837);
					isCompleted = false;
				} else {
					handler.sendEmptyMessage(564);
				}
				break;
			case 837:
				long time1 = System.currentTimeMillis();
				startPlay();
				LogUtils.i("test spend startPlay=" + (System.currentTimeMillis() - time1));
				break;
			// smart light mode of the current window
			case 3:
				// arg1 uses the same 0, 1, 2 numbering as smartList (off, manual, auto); any other
				// value changes nothing.
				switch (msg.arg1) {
				case 0:
					operationListener.operateLight(SmartLightMode.SMARTLIGHT_OFF, false);
					break;
				case 1:
					operationListener.operateLight(SmartLightMode.SMARTLIGHT_MANUAL, false);
					break;
				case 2:
					operationListener.operateLight(SmartLightMode.SMARTLIGHT_AUTO, false);
					break;
				}
				break;
			// Re-syncs the menu's cloud-mode controls with playMode; StateThread sends it when the
			// PTZ or zoom window is not playing, and onPause sends it in zoom mode.
			case 1638:
				operationListener.operateCloudMode(playMode);
				break;
			}
			super.handleMessage(msg);
		}
	};
	public static View bottomMenuLayout;

	public static PreviewFragment mPreviewFragment;
	private boolean isSelectingDev = false;
	private boolean isDoubleTaped = false;
	private boolean isChangeWindow = false;
	private Timer timer;
	private LinkedHashMap<Integer, TimerTask> snapshotTasks = new LinkedHashMap<Integer, TimerTask>();
	private int lastPosition = -1;
	private RelativeLayout mFunctionLayout;
	private LinearLayout lDirection;
	private LinearLayout lWindow;
	private int contentId = R.id.menu_layout_container;
	private boolean isCompleted = false;
	private int limited = Integer.MAX_VALUE;
	private boolean isPlay = false;
	public final byte CAMERA_SMARTLIGHT_OFF = 0;
	public final byte CAMERA_SMARTLIGHT_MANUAL = 1;
	public final byte CAMERA_SMARTLIGHT_AUTO = 2;
	public final byte CAMERA_SMARTLIGHT_NUM = 3;
	public final byte ABILITY_SMART_LIGH = 0;
	public final byte ABILITY_MAXNUMS = 1;
	private boolean isRestart = false;
	private boolean isInPreviewCode = true;
	private boolean isCloudCommondExcute = false;
	public byte[] lightModeOff = new byte[20];
	public byte[] lightModeMANUAL = new byte[20];
	public byte[] lightModeAUTO = new byte[20];
	public byte[] lightModeNUM = new byte[20];
	public byte[] ability = new byte[32];
	public boolean smartLightFlag = true;
	public boolean smartLightSetFlag = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Constants.mIsPlaybackMode = false;
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

		// Bottom bar height is mScreenWidth / 20 and device list width is mScreenHeight / 5; on a
		// 1920 by 1080 landscape display these come to 54 and 384 pixels.
		mScreenWidth = wm.getDefaultDisplay().getHeight();
		mScreenHeight = wm.getDefaultDisplay().getWidth();
		LogUtils.i("previewcreate");
		mPreviewFragment = this;
		Constants.isInPreviewOrPlaybackModule = true;
		isRestart = true;
		mView = inflater.inflate(R.layout.fragment_preview, container, false);

		initAppTitle(mView, getString(R.string.real_preview_menu), 3);
		// Players are cleared before updateDeviceListAndpcList, which creates a player for each
		// device handed over through Constants.toPreviewDeviceList.
		mPlayer.clearAll();
		updateDeviceListAndpcList();
		// PlayWindow must exist before initView, because the PlayAdapter built there takes
		// mPlayWindow; it starts at four windows, selected position 0.
		mPlayWindow = new PlayWindow();
		mPlayWindow.setListener(this);
		mPlayWindow.setWindowNum(4, 0, false, true, -1);
		initView();
		setListener();
		bottomMenu = new BottomMenuPanel();
		cloudPtzFrg = new CloudPtzFrg();
		previewDevFrag = new PreviewDevFrag();

		// Bottom menu, cloud panel and device panel are child fragments of this fragment; the
		// cloud panel starts hidden and the device panel visible.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(contentId, bottomMenu);
		ft.add(R.id.rl_cloud, cloudPtzFrg);
		ft.add(R.id.rl_preview_dev, previewDevFrag);
		ft.commit();

		mLlCloud = (LinearLayout) mView.findViewById(R.id.rl_cloud);
		mLlCloud.setVisibility(View.GONE);
		mLlDevList = (LinearLayout) mView.findViewById(R.id.rl_preview_dev);
		mLlDevList.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lpDevList = (RelativeLayout.LayoutParams) mLlDevList.getLayoutParams();
		lpDevList.width = mScreenHeight / 5;
		mLlDevList.setLayoutParams(lpDevList);

		mVerticalMenu.setVisibility(View.GONE);
		addDeviceLocalLogin();

		return mView;
	}

	/**
	 * In local login mode the device list is read from the SDK client; when it is empty a single
	 * demo device is added through DeviceHelper, and a failure is ignored.
	 */
	private void addDeviceLocalLogin() {

		AndroidApplication ua = AndroidApplication.getInstance();
		PlayerClient pc = ua.getPc();
		SpUtil spUtil = SpUtil.getInstance(getActivity());
		if (spUtil.isLocalLogin()) {
			DeviceManager.dlist = SdkApi.GetDevList(pc, 0, null, true);
			// local login without devices: add a demo device
			if (DeviceManager.dlist.size() == 0) {
				Device bean = new Device(false, null, "Demo", "203.0.113.10", 5813, 1009, 4, "admin", "", 2);
				DeviceHelper.getInstance().addDevice(bean, new LoadListenerImpl() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
					}

					@Override
					public void onFail() {
					}
				}, getActivity(), 1);
			}
		}
	}

	private void setListener() {
		ivMenu.setOnClickListener(this);
		ivDevice.setOnClickListener(this);
		// Item clicks, deletes, swaps and drags on the grid are forwarded to this fragment's own
		// methods so every per-position table is updated in one place.
		mPagedDragDropGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ViewGroup parent, int page, int index, int position) {
				PreviewFragment.this.itemClick(parent, page, index, position);
			}

		});
		mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.OnGestureDetectorListener() {

			@Override
			public void onDeleted(int position) {
				PreviewFragment.this.deleteWindow(position);
			}

			@Override
			public void onSwapPosition(int dragged, int targetGlobalPos) {
				PreviewFragment.this.swapWindow(dragged, targetGlobalPos);
			}

			@Override
			public void up() {
				// Finger up ends a drag and stops any PTZ motion that a scroll started.
				if (isDraggingGrid) {
					isDraggingGrid = false;
				}
				if (isCloudCommondExcute) {
					ExcuteCloudCommand(MD_STOP);
				}
			}

			@Override
			public void onDraggedStart() {
				// isChangeWindow pauses state handling for the length of the drag.
				isChangeWindow = true;
				isDraggingGrid = true;

			}

			@Override
			public void onDraggedEnd() {
				isChangeWindow = false;
				isDraggingGrid = false;
			}
		});

		mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
			private int mTouchSlop;
			boolean specialEventUsed;
			int oldScrollX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventUsed = false;
				final int action = event.getAction();
				if (isPTZMode()) {
					if (gestureScanner != null) {
						specialEventUsed = gestureScanner.onTouchEvent(event);
					}
				} else {
					if (specialEventUsed) {
						specialEventUsed = false;
					}
				}
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					LogUtils.i("parent ontouch down currentPage=" + mPagedDragDropGrid.currentPage());
					eventUsed = true;
					break;
				case MotionEvent.ACTION_MOVE:
					LogUtils.i("parent ontouch move scrollX = " + oldScrollX);
					break;
				// On up or cancel any PTZ motion is stopped and the overlay hidden; the up that
				// ends a double tap is swallowed, and otherwise a free-mode grid snaps to a page.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					LogUtils.i("parent ontouch up or cancel");
					if (isCloudCommondExcute) {
						ExcuteCloudCommand(MD_STOP);
						isCloudCommondExcute = false;
					}
					if (ptzView != null) {
						ptzView.gone();
					}
					if (isDoubleTaped) {
						isDoubleTaped = false;
					} else {
						if (!specialEventUsed && isOtherMode()) {
							int scrollX = mPagedDragDropGrid.getScrollX();
							if (playMode == PlayMode.Other) {
								if (mTouchSlop == 0) {
									mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
								}
								// Snap by drift from the page start: on page 1 with width 1000,
								// oldScrollX is 1000; with a slop of 24, scrollX 1030 moves to
								// page 2, 960 back to page 0, and 990 stays on page 1.
								oldScrollX = currentPage * mPagedDragDropGrid.getMeasuredWidth();
								int page = mPagedDragDropGrid.currentPage();
								if ((scrollX - oldScrollX) >= mTouchSlop) {
									page += 1;
								} else if ((oldScrollX - scrollX) >= mTouchSlop) {
									page -= 1;
								}
								mPagedDragDropGrid.scrollToPage(page, true);
							}
							eventUsed = true;
						} else {
							eventUsed = specialEventUsed;
						}
					}

					break;
				}
				return eventUsed;
			}

		});
		mPagedDragDropGrid.setOnPageChangedListener(new OnPageChangedListener() {

			@Override
			public void onPageChanged(PagedDragDropGrid sender, int newPageNumber, int oldPageNumber) {
				// In single-window view each page holds one window, so lastPosition follows the
				// page number.
				indicator.setCurrentPage(newPageNumber);

				int windowNum = mPlayWindow.getWindowNum();
				if (windowNum == 1) {
					lastPosition = newPageNumber;
				}
				currentPage = newPageNumber;
				LogUtils.i("onPageChanged page=" + currentPage + "lastPosition=" + lastPosition);
				// Selection resets to the first window of the new page, global position page times
				// window count (page 2 with four windows gives 8); players are then prepared and
				// pending stops for this page cancelled.
				mCurrentPos = 0;
				changeSelectedWndBGColor(currentPage * windowNum);
				preparePcList(windowNum, true);
				removeCallBack(windowNum);
				// isCompleted is set before 564 is posted, so the wait loop sends 837 at once and
				// startPlay runs for the new page.
				isCompleted = true;
				isPlay = true;

				handler.removeMessages(564);
				handler.sendEmptyMessage(564);
				smartLightFlag = true;
			}

		});
	}

	private void updateDeviceListAndpcList() {
		// Channel entries whose parent device name is no longer in DevManagerLeftFrg.devList are
		// removed; keys are scanned in ascending order.
		Integer[] values = new Integer[mDeviceList.keySet().size()];
		mDeviceList.keySet().toArray(values);
		Arrays.sort(values);
		boolean hasDelete = false;
		for (Integer position : values) {
			Device dev = mDeviceList.get(position);
			if (dev != null && dev.getParentDevId() != null) {
				Device parent = AndroidApplication.deviceMap.get(dev.getParentDevId());
				boolean isHasDev = false;
				if (DevManagerLeftFrg.devList.size() != 0) {
					for (int i = 0; i < DevManagerLeftFrg.devList.size(); i++) {
						if (parent.getDevicename().equals(DevManagerLeftFrg.devList.get(i).getDevicename())) {
							isHasDev = true;
							break;
						}
					}
					if (!isHasDev) {
						mDeviceList.remove(position);
						hasDelete = true;
					}
				} else {
					// An empty left list ends the scan at the first channel entry, so nothing is
					// removed.
					break;
				}
			}
		}

		// After a removal the survivors are renumbered 0 to n-1 in the order the key set yields
		// them, so three remaining entries become keys 0, 1 and 2.
		if (hasDelete) {
			Set<Integer> keys = mDeviceList.keySet();
			ConcurrentHashMap<Integer, Device> tempDevList = new ConcurrentHashMap<Integer, Device>();
			for (Integer position : keys) {
				tempDevList.put(tempDevList.size(), mDeviceList.get(position));
			}
			mDeviceList = tempDevList;
		}

		// A handed-over device list replaces the map: the first item clears devices and smart
		// light caches, and device i goes to window i with a player created if none exists.
		List<Device> devicelist = Constants.toPreviewDeviceList;
		if (devicelist != null) {
			mAllStop = false;
			isRestart = true;
			for (int i = 0; i < devicelist.size(); i++) {
				if (i == 0) {
					mDeviceList.clear();
					smartList.clear();
					smartLightAbility.clear();
				}
				Device device = devicelist.get(i);
				mDeviceList.put(i, device);
				pcList = mPlayer.getPlayer();
				PlayerCore pc = pcList.get(i);
				if (pc == null) {
					pcList.put(i, new PlayerCore(getActivity()));
				}
			}
		}
		// The handed-over list is consumed once, so a later resume does not load it again.
		if (Constants.toPreviewDeviceList != null) {
			Constants.toPreviewDeviceList.clear();
			Constants.toPreviewDeviceList = null;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void setBottomLayout(RelativeLayout bottomLayout) {
		this.bottomLayout = bottomLayout;
	}

	public void setFunctionLayout(RelativeLayout mFunctionLayout) {
		this.mFunctionLayout = mFunctionLayout;
	}

	public void setWindowLayout(LinearLayout lWindow) {
		this.lWindow = lWindow;
	}

	public void setDirectionLayout(LinearLayout lDirection) {
		this.lDirection = lDirection;
	}

	private void initView() {
		mVerticalMenu = (VerticalMenuLayout) mView.findViewById(R.id.menu_vertical);
		mVerticalOperationListener = mVerticalMenu.getOperationListener();
		mVerticalMenu.attachFragment(this);
		titleLayout = (ViewGroup) mView.findViewById(R.id.include_app_title);

		bottomMenuLayout = mView.findViewById(contentId);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
		// Bottom bar height is a twentieth of mScreenWidth and the indicator a fortieth of
		// Constants.sHeight.
		lp.height = mScreenWidth / 20;
		bottomMenuLayout.setLayoutParams(lp);

		mIndicator = (RelativeLayout) mView.findViewById(R.id.rel_indicator);
		RelativeLayout.LayoutParams lpIndicator = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
		lpIndicator.height = Constants.sHeight / 40;
		mIndicator.setLayoutParams(lpIndicator);


		mPagedDragDropGrid = (PagedDragDropGrid) mView.findViewById(R.id.gv_windows);
		mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, mDeviceList, mPlayer, this, true, 1);
		mPagedDragDropGrid.setAdapter(mPlayAdapter);
		// The same GestureDetector feeds both the grid and the touch listener, so PTZ scrolls and
		// double taps are seen in both places.
		gestureScanner = new GestureDetector(getActivity(), new MySimpleGesture());
		mPagedDragDropGrid.setGestrureScanner(gestureScanner);
		indicator = (CircleFlowIndicator) mView.findViewById(R.id.indicator);
	}

	private void removeCallBack(int windowNum) {
		// Covers the windows of the current page only: page 2 with four windows gives global
		// indexes 8 to 11; each StopRunnable still running there is removed from mPlayer.handler
		// and marked not running.
		for (int i = 0; i < windowNum; i++) {
			int index = currentPage * windowNum + i;
			if (index < 64) {
				StopRunnable stopRunnable = stopRunnables[index];
				if (stopRunnable != null && stopRunnable.isRunning) {
					Log.d("removeCallbacks", "removeCallbacks:" + (currentPage * windowNum + i));
					mPlayer.handler.removeCallbacks(stopRunnable);
					stopRunnable.isRunning = false;
				}
			}
		}
	}

	protected void itemClick(ViewGroup parent, int page, int index, int position) {
		// The delete popup is allowed only for a window whose player exists, is not stopped (4)
		// and has a DeviceNo.
		if (position < limited) {
			mPC = pcList.get(position);
			if (mPC == null) {
				setSpeed(0, 0);
			}
			if (mPC == null || mPC.PlayCoreGetCameraPlayerState() == 4
					|| TextUtils.isEmpty(mPC.DeviceNo)) {
				mPagedDragDropGrid.setIsPopDeleteView(false);
			} else {
				mPagedDragDropGrid.setIsPopDeleteView(true);
			}
			mCurrentPos = index;
			// Toolbar sound, mic and record states are refreshed only when the selection actually
			// changes; a window without a player or with a stopped device shows all three off.
			if (!Constants.selectedPos.equals(new ItemPosition(page, index, position))) {
				changeSelectedWndBGColor(position);
				Device device = mDeviceList.get(position);
				if (mPC == null || (device != null && device.isStop())) {
					operationListener.operateSound(false);
					operationListener.operateMic(false);
					operationListener.operateRecord(false);
				} else {
					if (mPC != null) {
						if (mPC.GetIsVoicePause()) {
							operationListener.operateSound(false);
						} else {
							operationListener.operateSound(true);
						}
						if (mPC.GetIsPPT()) {
							operationListener.operateMic(true);
						} else {
							operationListener.operateMic(false);
						}
						if (mPC.GetIsSnapVideo()) {
							operationListener.operateRecord(true);
						} else {
							operationListener.operateRecord(false);
						}
					}
				}
			}
			smartLightFlag = true;
		}

	}

	protected void deleteWindow(int position) {
		// Order matters: the snapshot task is cancelled and recording ended before the player is
		// cleared, and the cell is reset to the stopped look with its flag in isNeedStopList.
		TimerTask task = snapshotTasks.get(position);
		if (task != null) {
			task.cancel();
		}
		PlayerCore recordePc = recorderCores.get(position);
		if (recordePc != null && recordePc.GetIsSnapVideo()) {
			LogUtils.i("preview deletepos=" + position);
			recordePc.SetSnapVideo(false);
			removeRecordeStatusIcon(position, true);
		}
		setDeviceStop(position, true);
		mPlayer.clearAtPos(position);
		RelativeLayout rl = getPlayItemViewGroup(position);
		if (rl != null) {
			dealStop(rl, position);
			showState(position, getString(R.string.stop), rl, 4);
			isNeedStopList.put(position, true);
			setSpeed(0, 0);
			// The keep-screen-on flag is dropped once no player remains.
			if (mPlayer.getPlayer().size() == 0) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Every per-position table (players, timer tasks, devices, recorders, audio and stop flags,
	 * retry counts and smart light caches) is swapped together. Any table left out would attach
	 * its state to the wrong window after a drag.
	 */
	protected void swapWindow(int dragged, final int target) {
		mPlayer.swap(dragged, target);
		swapSnapshotTasks(dragged, target);

		int windowNum = mPlayWindow.getWindowNum();
		LogUtils.i("dragged=" + dragged + ";target = " + target + "mCurrentPos=" + mCurrentPos + "currentPage" + currentPage
				+ "windowNum=" + windowNum);
		// Selection follows the dragged window: mCurrentPos is the target minus the page start, so
		// target 6 on page 1 with four windows gives slot 2.
		mCurrentPos = target - currentPage * windowNum;
		Constants.selectedPos = new ItemPosition(this.currentPage, this.mCurrentPos, target);

		// A position with no device passes its absence on, so an empty window stays empty after
		// the swap.
		Device device = mDeviceList.get(dragged);
		Device targetDevice = mDeviceList.get(target);
		if (targetDevice != null) {
			mDeviceList.put(dragged, targetDevice);
		} else {
			mDeviceList.remove(dragged);
		}
		if (device != null) {
			mDeviceList.put(target, device);
		} else {
			mDeviceList.remove(target);
		}
		// Recorder cores are swapped the same way; when neither position records, nothing changes.
		if (recorderCores.size() > 0) {
			PlayerCore draggedPc = recorderCores.get(dragged);
			PlayerCore targetPc = recorderCores.get(target);
			if (targetPc != null && draggedPc != null) {
				recorderCores.put(target, draggedPc);
				recorderCores.put(dragged, targetPc);
			} else if (targetPc == null && draggedPc != null) {
				recorderCores.put(target, draggedPc);
				recorderCores.remove(dragged);
			} else if (targetPc != null && draggedPc == null) {
				recorderCores.remove(target);
				recorderCores.put(dragged, targetPc);
			}
		}

		// Missing flags read as false, so a position never set ends up with an explicit false
		// after the swap.
		boolean draggedAudio = audioList.get(dragged, false);
		boolean targeAudio = audioList.get(target, false);
		audioList.put(dragged, targeAudio);
		audioList.put(target, draggedAudio);

		boolean draggedStop = isNeedStopList.get(dragged, false);
		boolean targeStop = isNeedStopList.get(target, false);
		isNeedStopList.put(dragged, targeStop);
		isNeedStopList.put(target, draggedStop);
		swapTable(retryCounts, dragged, target);
		swapTable(smartList, dragged, target);
		swapTable(smartLightAbility, dragged, target);

		mPagedDragDropGrid.notifyDataSetChanged(true);
		currentPosition = target;
		smartLightFlag = true;
	}

	/**
	 * Swaps the entries of two positions; a position without an entry passes that on.
	 */
	private void swapTable(SparseIntArray table, int dragged, int target) {
		// Example: table {3: 5} with dragged 3 and target 7 becomes {7: 5}; with both present the
		// values are exchanged.
		boolean hasDragged = table.indexOfKey(dragged) >= 0;
		boolean hasTarget = table.indexOfKey(target) >= 0;
		int draggedValue = table.get(dragged);
		int targetValue = table.get(target);
		table.delete(dragged);
		table.delete(target);
		if (hasTarget) {
			table.put(dragged, targetValue);
		}
		if (hasDragged) {
			table.put(target, draggedValue);
		}
	}

	private void swapSnapshotTasks(int dragged, final int target) {
		// Tasks move with their windows so deleteWindow cancels the one at the new position; a
		// position without a task gets a null entry.
		TimerTask draggedTask = snapshotTasks.get(dragged);
		TimerTask targetTask = snapshotTasks.get(target);
		snapshotTasks.put(dragged, targetTask);
		snapshotTasks.put(target, draggedTask);
	}


	public void clickFullScreenButton(boolean isFullScreen) {
		RelativeLayout rlTitle = (RelativeLayout) getActivity().findViewById(R.id.rl_title_main);
		LinearLayout llContainButtons = (LinearLayout) getActivity().findViewById(R.id.ll_btns_vertical_main);
		LinearLayout llDevList = (LinearLayout) getActivity().findViewById(R.id.rl_preview_dev);
		LinearLayout rlCloud = (LinearLayout) getActivity().findViewById(R.id.rl_cloud);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
		RelativeLayout menuLayout = (RelativeLayout) bottomLayout.getChildAt(0);
		// Full screen hides title, buttons, device and cloud panels, gives the grid the full
		// Constants.sHeight, shows the vertical menu and makes the bottom bar translucent (alpha
		// 100 of 255).
		if (isFullScreen) {
			menuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mVerticalOperationListener.operateWhichCheck(mPlayWindow.getWindowNum());
			RelativeLayout.LayoutParams gridLp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
			gridLp.height = Constants.sHeight;
			mPagedDragDropGrid.setLayoutParams(gridLp);
			rlTitle.setVisibility(View.GONE);
			llContainButtons.setVisibility(View.GONE);
			llDevList.setVisibility(View.GONE);
			rlCloud.setVisibility(View.GONE);
			bottomLayout.setLayoutParams(lp);
			mVerticalMenu.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
			setAlpha(bottomLayout, true, true);
			setAlpha(mIndicator, true, true);
			menuLayout.setBackgroundColor(Color.parseColor("#322D28"));
			menuLayout.getBackground().setAlpha(100);

			mFunctionLayout.setBackgroundColor(Color.TRANSPARENT);

			setAbove(mIndicator, false);
			RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) mFunctionLayout.getLayoutParams();
			fParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mFunctionLayout.setVisibility(View.GONE);
			bottomMenu.dimissPopupWindow();
		} else {
			// Leaving full screen restores the bars; the device and cloud panels come back only
			// when BottomMenuPanel says they were showing.
			menuLayout.setGravity(Gravity.LEFT);
			operationListener.operateWhichCheck(mPlayWindow.getWindowNum());
			rlTitle.setVisibility(View.VISIBLE);
			llContainButtons.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			mFunctionLayout.setVisibility(View.VISIBLE);
			if (BottomMenuPanel.isNeedShowDevList) {
				llDevList.setVisibility(View.VISIBLE);
			} else {
				llDevList.setVisibility(View.GONE);
			}
			if (BottomMenuPanel.isNeedShowCloud) {
				rlCloud.setVisibility(View.VISIBLE);
			} else {
				rlCloud.setVisibility(View.GONE);
			}
			if (!BottomMenuPanel.isNeedShowCloud && !BottomMenuPanel.isNeedShowDevList) {
				bottomLayout.setLayoutParams(lp);
			} else {
				bottomLayout.setLayoutParams(lp);
			}
			mVerticalMenu.setVisibility(View.GONE);
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.bottom_bar));
			mIndicator.setBackgroundColor(getResources().getColor(R.color.indicator_bg));
			menuLayout.setBackgroundColor(getResources().getColor(R.color.bottom_bar));
			setAbove(mIndicator, true);
		}
	}

	@Override
	public void setFullScreen(boolean isFullScreen) {
		RelativeLayout menuLayout = (RelativeLayout) bottomLayout.getChildAt(0);
		// Full screen here only hides the title and function bar; the activity-level views are
		// handled by clickFullScreenButton.
		if (isFullScreen) {
			titleLayout.setVisibility(View.GONE);
			setAlpha(bottomLayout, false, false);
			menuLayout.setBackgroundColor(getResources().getColor(R.color.bottom_bar));
			mFunctionLayout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) mFunctionLayout.getLayoutParams();
			fParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mFunctionLayout.setVisibility(View.GONE);
			bottomMenu.dimissPopupWindow();
		} else {

			bottomMenuLayout.setVisibility(View.VISIBLE);
			mFunctionLayout.setVisibility(View.VISIBLE);
			mVerticalMenu.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			setAlpha(bottomLayout, false, true);
			setAlpha(mFunctionLayout, false, false);
			menuLayout.setBackgroundColor(Color.TRANSPARENT);
			setAbove(mIndicator, true);
			RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) mFunctionLayout.getLayoutParams();
			fParams.height = this.getResources().getDimensionPixelOffset(R.dimen.second_menu_height);
			mFunctionLayout.setLayoutParams(fParams);
			mVerticalMenu.dimissPopupWindow();
		}
		// Both menus are synced to the window count after either branch, so their window-count
		// selection stays consistent.
		operationListener.operateWhichCheck(mPlayWindow.getWindowNum());
		mVerticalOperationListener.operateWhichCheck(mPlayWindow.getWindowNum());
	}

	public void excuteCommand(View view, boolean isEnd) {
		// Press (isEnd false) shows the pressed icon and sends the lens code; release shows the
		// normal icon and sends MD_STOP; an unknown view acts only on release.
		switch (view.getId()) {
		case R.id.iv_near_focus:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_n, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_pre, ACTION_FOCUSADD);

			}
			break;
		case R.id.iv_largefocallength:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_n, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_pre, ACTION_ZOOMADD);
			}
			break;
		case R.id.iv_samallaperture:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_n, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_pre, ACTION_Circle_Reduce);
			}
			break;

		case R.id.iv_farfocus:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_n, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_pre, ACTION_FOCUSReduce);
			}
			break;
		case R.id.iv_smallfocallength:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_n, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_pre, ACTION_ZOOMReduce);
			}
			break;

		case R.id.iv_largaperture:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_n, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_pre, ACTION_Circle_Add);
			}
			break;

		case R.id.add_aperture:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_white, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_pre_blue, ACTION_Circle_Add);

			}
			break;
		case R.id.reduce_aperture:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_white, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_pre_blue, ACTION_Circle_Reduce);
			}
			break;

		case R.id.add_focal_length:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_white, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_pre_blue, ACTION_ZOOMADD);
			}
			break;
		case R.id.reduce_focal_length:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_white, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_pre_blue, ACTION_ZOOMReduce);
			}
			break;

		case R.id.add_focus:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_white, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_pre_blue, ACTION_FOCUSReduce);
			}
			break;
		case R.id.reduce_focus:
			if (isEnd) {
				ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_white, MD_STOP);
			} else {
				ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_pre_blue, ACTION_FOCUSADD);
			}
			break;
		default:
			if (isEnd) {
				ExcuteCloudCommand(MD_STOP);
			}
			break;
		}
	}

	public void ExcuteCloudCommand(byte command) {
		// Commands are sent only when the selected player's GetPlayerState returns 1; the step
		// length comes from the saved settings.
		if (mPC != null && mPC.GetPlayerState() == 1) {
			int stepLength = SpUtil.getInstance(getActivity()).getCloudStep();
			mPC.SetPtz(command, stepLength);
			LogUtils.i("发送云台命令：" + command);
		}
	}

	public void ExcutePresetCommand(int command, int presetCode) {
		// Preset commands use the same player-state guard as ExcuteCloudCommand.
		if (mPC != null && mPC.GetPlayerState() == 1) {
			mPC.SetPtzEx(command, presetCode);
		}
	}

	public void ExcuteCloudCommand(View view, int resId, byte command) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageResource(resId);
		}
		ExcuteCloudCommand(command);
	}

	public void backToLastWindowState() {

		// Relies on lastWindowNum saved by onWndNumChanged when single view was entered.
		operationListener.operateWhichCheck(lastWindowNum);
		mVerticalOperationListener.operateWhichCheck(lastWindowNum);
		selectWindow(lastWindowNum);
	}

	public void attachPTZView() {
		isAttach = true;
	}

	public void dettachPTZView() {
		isAttach = false;
		// The PTZ overlay is removed from the selected cell; onCompleted re-adds it only while
		// isAttach is set.
		ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(getGlobalPos(mCurrentPos, false));
		if (llGroup != null) {
			llGroup.removeView(ptzView);
		}
	}

	public void selectDevice(final ChoiceMode choiceMode) {
		// Leaves full screen first so the device panel has room, then shows it and hides the cloud
		// panel.
		if (Constants.isFullScreen) {
			tvSpeed.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.VISIBLE);
			bottomMenuLayout.setVisibility(View.VISIBLE);
			operationListener.unFullScreen();
			mVerticalOperationListener.unFullScreen();
		}
		BottomMenuPanel.isLargeScreen = false;
		BottomMenuPanel.isCloundMode = false;
		BottomMenuPanel.isDevListShown = true;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
		mPagedDragDropGrid.setLayoutParams(lp);
		Constants.mDesityWidth = BottomMenuPanel.getDesityWidth(getActivity());
		mPagedDragDropGrid.invalidate();

		mLlDevList.setVisibility(View.VISIBLE);
		mLlCloud.setVisibility(View.GONE);

		BottomMenuPanel.ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
		BottomMenuPanel.ivCloud.setImageResource(R.drawable.selector_bottom_cloud);

		// mDevClickNum picks which list replaces ll_dev_list_fragment; both are opened in
		// single-choice mode.
		if (2 == mDevClickNum) {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
			Bundle data = new Bundle();
			data.putSerializable("choiceMode", ChoiceMode.SINGLE);
			collectChannelListFragment.setArguments(data);
			transaction.setCustomAnimations(R.anim.slide_to_left_slow, R.anim.slide_to_left_slow,
					R.anim.slide_from_right_slow, R.anim.slide_from_right_slow);
			transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
			transaction.commit();
			mDevClickNum = 2;
		} else {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			DeviceListFragment deviceListFragment = new DeviceListFragment();
			Bundle data = new Bundle();
			data.putSerializable("choiceMode", ChoiceMode.SINGLE);
			deviceListFragment.setArguments(data);
			transaction.setCustomAnimations(R.anim.slide_to_left_slow, R.anim.slide_to_left_slow,
					R.anim.slide_from_right_slow, R.anim.slide_from_right_slow);
			transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
			transaction.commit();
			PreviewDevFrag.updatePicCollect();
			mDevClickNum = 1;
		}

	}

	@Override
	public void selectSingleDevice(int currentPos) {
		mCurrentPos = currentPos;
		int globalPos = getGlobalPos(currentPos, false);
		changeSelectedWndBGColor(globalPos);
		int state = 0;
		PlayerCore pc = pcList.get(globalPos);
		if (pc != null) {
			state = pc.PlayCoreGetCameraPlayerState();
			LogUtils.i("playstate=" + state);
		}
		// Only an empty, ready (0) or stopped (4) window drops its old device and player and opens
		// the picker; a playing or connecting window is just selected.
		if (pc == null || state == 4 || state == 0) {
			Device dev = mDeviceList.get(globalPos);
			if (dev != null) {
				mPlayer.clearPlayerAtPos(globalPos);
				mDeviceList.remove(globalPos);
			}
			selectDevice(ChoiceMode.SINGLE);
		}
	}

	public String handleAccordingState(Context con, int state, int position) {
		String des = null;
		// Returns null when the cell view cannot be found, or for state 7, which leaves the label
		// blank.
		if (con == null) {
			des = "con==null";
		} else {
			des = con.getString(R.string.connect_fail);
			RelativeLayout rl = getPlayItemViewGroup(position);
			if (rl == null) {
				des = null;
			} else {
				// Negative states are errors from the player; the credential and access errors use
				// dealPlayFailWithoutReConnect and never schedule a reconnect, the others retry
				// through dealPlayFail.
				switch (state) {
				case 0:
					des = con.getString(R.string.ready);
					dealReady(rl, position);
					break;
				case 1:
					if (isNeedStopList.get(position, false)) {
						des = con.getString(R.string.preview_stopping);
					} else {
						des = con.getString(R.string.connecting);
					}
					dealConnecting(rl, position);
					break;
				case 2:
					// A playing state resets the retry count so a later failure reconnects at
					// once.
					retryCounts.delete(position);
					des = con.getString(R.string.playing);
					hiddenAddButton(rl);
					hiddenPBar(rl);
					hiddenRefreshButton(rl, position);
					break;
				case 3:
					des = con.getString(R.string.connect_fail);
					dealPlayFail(rl, position);
					break;
				case 4:
					des = con.getString(R.string.stop);
					dealStop(rl, position);
					break;
				case -138:
					des = con.getString(R.string.playback_UpperLimit);
					dealPlayFail(rl, position);
					break;
				case -102:
					des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
					dealPlayFailWithoutReConnect(rl, position);
					break;
				case -101:
					des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
					dealPlayFailWithoutReConnect(rl, position);
					break;
				case -111:
					des = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
					dealPlayFailWithoutReConnect(rl, position);
					break;
				case -151:
					des = con.getString(R.string.notSupportStream);
					dealPlayFail(rl, position);
					break;
				case -9:
					des = con.getString(R.string.networkerro);
					dealPlayFail(rl, position);
					break;
				case 7:
					des = null;
					break;
				// Unknown states retry through dealPlayFail and keep the connect_fail label set
				// above.
				default:
					dealPlayFail(rl, position);
					break;
				}
				showState(position, des, rl, state);
			}

		}
		return des;
	}

	public void dealReady(RelativeLayout rl, int position) {
		if (recorderCores.indexOfKey(position) >= 0) {
			removeRecordeStatusIcon(position, false);
		}
		// Ready and stopped windows show the add button; the recorder icon goes first if this
		// position was recording.
		showAddButton(position, rl);
		hiddenPBar(rl);
		hiddenRefreshButton(rl, position);
	}

	public void dealStop(RelativeLayout rl, int position) {
		if (recorderCores.indexOfKey(position) >= 0) {
			removeRecordeStatusIcon(position, true);
		}
		ImageView previewImage = (ImageView) rl.findViewById(R.id.preview_image_id);
		if (previewImage != null) {
			// The last frame is cleared to black so a stopped window shows no stale picture.
			previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
			previewImage.setBackgroundColor(this.getResources().getColor(R.color.black));
			previewImage.setImageBitmap(null);
			showAddButton(position, rl);
			hiddenPBar(rl);
			hiddenRefreshButton(rl, position);
		}
	}

	public void dealPlayFail(RelativeLayout rl, int position) {
		if (recorderCores.indexOfKey(position) >= 0) {
			removeRecordeStatusIcon(position, false);
		}
		hiddenPBar(rl);
		hiddenAddButton(rl);
		showRefreshButton(rl, position);
		// Each failed state report counts once; a reconnect is started at count 0 and again when
		// the count reaches 10, 40 and 120, so after 121 failures no more reconnects happen until
		// the window plays.
		int retryCount = retryCounts.get(position, 0);
		PlayerCore pc = pcList.get(position);
		LogUtils.d("position=" + position + ";retryCount=" + retryCount);
		Device device = mDeviceList.get(position);
		// A device stopped on purpose neither reconnects nor counts failures.
		if (device != null && !device.isStop()) {
			// reconnect only at these retry counts
			if (pc != null && (retryCount == 0 || retryCount == 10 || retryCount == 40 || retryCount == 120)) {
				startReConnectThread(position, handler, pc, device);
			}
			retryCounts.put(position, ++retryCount);
		}
	}

	public void startReConnectThread(final int position, final Handler handler, final PlayerCore pc, final Device device) {
		// pc.Stop runs on a new thread, and setPlayParams is posted back to the handler, where it
		// is skipped if the fragment has lost its activity meanwhile.
		new Thread() {
			@Override
			public void run() {
				Log.d("setPlayParams", position + "画面先停止连接,  再重新播放");
				pc.Stop();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							Log.d("setPlayParams", position + "画面重新连接");
							setPlayParams(position, pc, device);
						}
					}
				});
			}
		}.start();
	}

	public void dealPlayFailWithoutReConnect(RelativeLayout rl, int position) {
		if (recorderCores.indexOfKey(position) >= 0) {
			removeRecordeStatusIcon(position, false);
		}
		hiddenPBar(rl);
		hiddenAddButton(rl);
		showRefreshButton(rl, position);
		if (recorderCores.indexOfKey(position) >= 0) {
			removeRecordeStatusIcon(position, false);
		}
	}

	public void dealConnecting(RelativeLayout rl, int position) {
		hiddenRefreshButton(rl, position);
		showPBar(position, rl);
		hiddenAddButton(rl);
	}

	public void showAddButton(int position, RelativeLayout rl) {
		// The fixed id lets findViewById find an existing button, so repeated state reports add it
		// only once.
		ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
		if (btAdd == null) {
			btAdd = new ImageView(getActivity());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconMeasureLength(getActivity(), lp);
			// The icon is a third of playImageViewWidth and half that in single view: 300 gives
			// 100, or 50.
			lp.width = Constants.playImageViewWidth / 3;
			lp.height = Constants.playImageViewWidth / 3;
			if (mPlayWindow.getWindowNum() == 1) {
				lp.width = lp.width / 2;
				lp.height = lp.height / 2;
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			btAdd.setId(R.id.adddeviceid);
			btAdd.setImageResource(R.drawable.selector_btn_addcam2);
			btAdd.setLayoutParams(lp);
			btAdd.setTag(position);
			btAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the global position; it is converted back to the page slot, so
					// 9 on page 2 with four windows gives 1.
					int position = (Integer) v.getTag();
					selectSingleDevice(position - (mPlayWindow.getWindowNum() * currentPage));
				}
			});
			rl.addView(btAdd);
		}
	}

	private boolean isRetrying(int position) {
		// Absent entries read as -1, so only counts 0 to 120 count as retrying.
		int retryCount = retryCounts.get(position, -1);
		return retryCount >= 0 && retryCount <= 120;
	}

	public boolean hiddenRefreshButton(RelativeLayout rl, int position) {
		boolean hidden = false;
		ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
		if (ivRefresh != null) {
			ivRefresh.setVisibility(View.GONE);
			// Returns true only when a button was found and removed.
			rl.removeView(ivRefresh);
			hidden = true;
		}
		return hidden;
	}

	private void showRefreshButton(RelativeLayout rl, int position) {
		ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
		if (ivRefresh == null) {
			ivRefresh = new ImageView(getActivity());
			ivRefresh.setId(R.id.refreshid);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconMeasureLength(getActivity(), lp);
			lp.width = Constants.playImageViewWidth / 3;
			lp.height = Constants.playImageViewWidth / 3;
			if (mPlayWindow.getWindowNum() == 1) {
				lp.width = lp.width / 2;
				lp.height = lp.height / 2;
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			ivRefresh.setLayoutParams(lp);
			ivRefresh.setImageResource(R.drawable.live_btn_reflash);
			ivRefresh.setTag(position);
			ImageView ivPreview = (ImageView) rl.findViewById(R.id.preview_image_id);
			if (ivPreview != null) {
				ivPreview.setImageResource(R.color.black);
			}
			ivRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refresh calls Play on the stored player directly, without new init
					// parameters.
					int pos = (Integer) v.getTag();
					PlayerCore pc = pcList.get(pos);
					if (pc != null) {
						pc.Play();
					}
				}
			});
			rl.addView(ivRefresh);
		}
	}

	public boolean hiddenPBar(RelativeLayout rl) {
		boolean hidden = false;
		ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
		if (pBar != null) {
			pBar.setVisibility(View.GONE);
			rl.removeView(pBar);
			hidden = true;
		}
		return hidden;
	}

	private void showPBar(int position, RelativeLayout rl) {
		if (rl != null) {
			// Like the add button, the progress bar is created only once per cell thanks to its
			// fixed id.
			ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
			if (pBar == null) {
				pBar = new ProgressBar(getActivity());
				pBar.setId(R.id.progressbarid);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				iconMeasureLength(getActivity(), lp);
				lp.width = Constants.playImageViewWidth / 3;
				lp.height = Constants.playImageViewWidth / 3;
				if (mPlayWindow.getWindowNum() == 1) {
					lp.width = lp.width / 2;
					lp.height = lp.height / 2;
				}
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				pBar.setLayoutParams(lp);
				rl.addView(pBar);
			}
		}
	}

	public void showState(int position, String des, RelativeLayout rl, int state) {
		// The label is the device_name view in the cell's parent; lastDes caches the last text per
		// position so unchanged ready labels are not set again.
		TextView tvState = (TextView) ((ViewGroup) rl.getParent()).findViewById(R.id.device_name);
		Device device = mDeviceList.get(position);
		String last = lastDes.get(position);
		if (des != null && device != null) {
			// With a non-null des, a cell is updated when des has text or no label is cached;
			// state 0 shows a blank normally and the device name with the stop text after a full
			// stop.
			if (TextUtils.isEmpty(last) || !TextUtils.isEmpty(des)) {
				if (state == 0) {
					if (!mAllStop) {
						if (!" ".equals(last)) {
							tvState.setText(" ");
							lastDes.put(position, " ");
						}
					} else {
						tvState.setText(device.getDevicename() + "  " + getString(R.string.stop));
						lastDes.put(position, getString(R.string.stop));
					}
				} else {
					tvState.setText(device.getDevicename() + "  " + des);
					lastDes.put(position, des);
				}
			}
		} else {
			tvState.setText(" ");
		}
	}

	private void startPlay() {
		LogUtils.i("startPlay mChoiceMode=" + mChoiceMode);
		// SINGLE mode plays only the selected window, creating its player if needed; with no
		// device there, it just falls back to MULTIPLE.
		if (ChoiceMode.SINGLE == mChoiceMode) {
			int position = getGlobalPos(mCurrentPos, false);
			Device device = mDeviceList.get(position);
			if (device == null) {
				mChoiceMode = ChoiceMode.MULTIPLE;
				return;
			}
			PlayerCore pc = pcList.get(position);
			if (pc == null) {
				pc = new PlayerCore(getActivity());
				pcList.put(position, pc);
			}
			adjustStatusIcon(position, device);
			setPlayParams(position, pc, device);
		} else {
			Iterator<Integer> it = pcList.keySet().iterator();
			while (it.hasNext()) {
				Integer position = it.next();
				int windowNum = mPlayWindow.getWindowNum();
				LogUtils.i("window.getWindowNum()=" + windowNum + ";mCurrentPos=" + mCurrentPos + "lastPosition = " + lastPosition);
				Device device = mDeviceList.get(position);
				adjustStatusIcon(position, device);
				PlayerCore pc = pcList.get(position);
				LogUtils.i("play position=" + position);
				// Only players up to the end of the current page are started, e.g. positions below
				// 12 on page 2 with four windows.
				if (pc != null && position < windowNum * (currentPage + 1)) {
					// An idle player (no DeviceNo) in a window whose device is not stopped gets
					// play parameters; a player already playing the same device is left alone.
					if ((device == null || !device.isStop()) && TextUtils.isEmpty(pc.DeviceNo)) {
						LogUtils.i("no play play position");
						setPlayParams(position, pc, device);
					} else {
						LogUtils.i("playing play position");
						if (pc.PlayCoreGetCameraPlayerState() == 2 && device != null
								&& device.getDeviceId().equals(pc.DeviceNo)) {
							LogUtils.i("playing position at" + position);
						} else {
							// A stopped device's player is queued for stopping; any other player
							// with a DeviceNo is reconnected.
							if (device != null && device.isStop()) {
								addNeedStopedPc(pc);
								LogUtils.i("stop position at" + position);
							} else {
								if (!TextUtils.isEmpty(pc.DeviceNo)) {
									startReConnectThread(position, handler, pc, device);
									LogUtils.i("nodevice position at" + position);
								}
							}
						}
					}
				}
			}
		}
		// Every call leaves MULTIPLE mode set, so a single-window start does not repeat.
		mChoiceMode = ChoiceMode.MULTIPLE;
	}

	public void adjustStatusIcon(int position, Device device) {
		boolean isCurrentPc = false;
		// In single view the current window is lastPosition, otherwise the selected slot's global
		// position; for it mPC is updated and the sound and pause icons follow that player.
		if (mPlayWindow.getWindowNum() == 1) {
			isCurrentPc = position == lastPosition;
		} else {
			isCurrentPc = position == getGlobalPos(mCurrentPos, false);
		}
		if (device == null) {
			operationListener.operatePauseOrResume(false);
			operationListener.operateSound(false);
		} else {
			if (isCurrentPc) {
				mPC = pcList.get(position);
				if (mPC == null || mPC.GetIsVoicePause()) {
					operationListener.operateSound(false);
				} else {
					LogUtils.e("isstop=" + device.isStop());
				}
				if (mPC == null || mPC.IsPausing) {
					operationListener.operatePauseOrResume(false);
				} else {
					if (!device.isStop()) {
						operationListener.operatePauseOrResume(true);
					}
				}
			}
		}
	}

	public void setPlayParams(final int position, final PlayerCore pc, final Device device) {
		if (device != null) {
			// Each new stream starts with audio closed and flagged off; nothing happens if the
			// cell image cannot be found.
			pc.SetAlbumPath(imageDir);
			pc.SetVideoPath(videoDir);
			pc.SetPlayModel(0);
			pc.CloseAudio();
			audioList.put(position, false);
			ImageView imageView = windowImage(position);
			if (imageView != null) {
				pc.InitParam(device.getDeviceId(), device.previewStream, imageView);
				play(pc, position, device);
				// Reaching the current window re-arms the smart light query for when it starts
				// playing.
				if (position == currentPosition) {
					smartLightFlag = true;
				}
			}
		}
	}

	private void scheduleChannelSnapshot(final PlayerCore pc, final int position, final Device device) {
		// periodically snapshots the playing channel as its list picture
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (isAdded()) {
					// Each run deletes the channel's picture folder and snaps a fresh picture
					// while the player is playing (2).
					imageDirForChannelImg = sdCardPath + "/" + getString(R.string.app_name) + "/channels/"
							+ device.getDevicename() + "/";
					FileUtils.mkdir(imageDirForChannelImg);
					if (pc.PlayCoreGetCameraPlayerState() == 2) {
						if (FileUtils.delAllFile(imageDirForChannelImg)) {
							pc.SetAlbumPath(imageDirForChannelImg);
							pc.SetSnapPicture(true);
						}
					}
				}
			}
		};
		// One Timer is shared by all windows and created lazily; stopAll cancels it, so later
		// plays get a new Timer.
		if (timer == null) {
			timer = new Timer();
		}

		// First run 30 seconds after play, then every 300 000 ms (five minutes).
		timer.scheduleAtFixedRate(task, 30000, 5 * 60000);
		// Kept per position so deleteWindow can cancel it and swapSnapshotTasks can move it.
		snapshotTasks.put(position, task);
	}

	private void play(PlayerCore pc, int position, Device device) {
		// Keeps the screen on while anything plays; deleteWindow, stopAll and onPause clear the
		// flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LogUtils.i("play position=" + position);
		RelativeLayout rl = getPlayItemViewGroup(position);
		if (rl != null) {
			// The cell shows the connecting look before Play so the label is right before the
			// first state report.
			dealConnecting(rl, position);
			showState(position, getActivity().getString(R.string.connecting), rl, 1);

			pc.Play();
			scheduleChannelSnapshot(pc, position, device);
		}

	}

	public ImageView windowImage(int position) {
		ImageView view = null;
		// Looks for the cell's first child RelativeLayout whose first child is an ImageView, and
		// registers that RelativeLayout with mPlayer for the position.
		ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(position);
		if (llGroup != null) {
			RelativeLayout rlGroup = (RelativeLayout) llGroup.getChildAt(0);
			if (rlGroup != null && rlGroup.getChildAt(0) instanceof ImageView) {
				view = (ImageView) rlGroup.getChildAt(0);
				mPlayer.getRLArray().put(position, rlGroup);
			}
		}
		return view;
	}

	public void selectWindow(final int num) {
		if (mPlayWindow != null) {
			int oldWindowNum = mPlayWindow.getWindowNum();
			// The selected global position is computed with the old count, e.g. slot 2 on page 1
			// with four windows gives 6, so the same window stays selected after the change.
			mPlayWindow.setWindowNum(num, mCurrentPos + (currentPage * oldWindowNum), false, true, -1);
		}
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		private int downX;
		private int downY;

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			doubleTap(event);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean eventUsed = false;
			LogUtils.i("distanceX=" + distanceX + ";distanceY=" + distanceY);
			// Only single-finger scrolls in PTZ mode move the camera; the dominant axis wins and
			// the matching arrow animates.
			if (e1.getPointerCount() == 1 && playMode == PlayMode.PTZ) {
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {
					// GestureDetector reports distance as previous minus current, so negative
					// distanceX means the finger moved right and MD_RIGHT is sent.
					if (distanceX <= 0) {
						ExcuteCloudCommand(MD_RIGHT);
						ptzView.startAnim(PTZView.Type.Right);
						ptzView.stopAnim(PTZView.Type.Top);
						ptzView.stopAnim(PTZView.Type.Left);
						ptzView.stopAnim(PTZView.Type.Bottom);
					} else {
						ExcuteCloudCommand(MD_LEFT);
						ptzView.startAnim(PTZView.Type.Left);
						ptzView.stopAnim(PTZView.Type.Top);
						ptzView.stopAnim(PTZView.Type.Right);
						ptzView.stopAnim(PTZView.Type.Bottom);
					}
				} else {
					if (distanceY <= 0) {
						ExcuteCloudCommand(MD_DOWN);
						ptzView.startAnim(PTZView.Type.Bottom);
						ptzView.stopAnim(PTZView.Type.Top);
						ptzView.stopAnim(PTZView.Type.Left);
						ptzView.stopAnim(PTZView.Type.Right);
					} else {
						ExcuteCloudCommand(MD_UP);
						ptzView.startAnim(PTZView.Type.Top);
						ptzView.stopAnim(PTZView.Type.Bottom);

						ptzView.stopAnim(PTZView.Type.Left);
						ptzView.stopAnim(PTZView.Type.Right);
					}
				}
				// The flag makes the next finger up or cancel send MD_STOP.
				isCloudCommondExcute = true;
				eventUsed = true;
			} else {
				eventUsed = super.onScroll(e1, e2, distanceX, distanceY);
			}
			return eventUsed;
		}

		@Override
		public boolean onFling(MotionEvent evt1, MotionEvent evt2, float velocityX, float velocityY) {
			boolean eventUsed = false;

			LogUtils.i("velocityX=" + velocityX);
			// Multi-window grids page on a fling; single view ignores it.
			if (mPlayWindow.getWindowNum() != 1) {
				eventUsed = mPagedDragDropGrid.ScrollRightOrLeft(velocityX);
			} else {
				LogUtils.i("Gesture velocityX=" + velocityX + ";velocityY");
			}
			return eventUsed;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean eventUsed = true;
			LogUtils.i("onSingleTapConfirmed");
			return eventUsed;
		}

		public void doubleTap(MotionEvent event) {
			downX = (int) event.getX();
			downY = (int) event.getY();
			LogUtils.i("onDoubleTap mCurrentPos" + mCurrentPos);
			mPC = pcList.get(getGlobalPos(mCurrentPos, false));
			// Outside PTZ, a double tap asks both menus for one window, or goes back to the saved
			// count when already in single view.
			if (playMode != PlayMode.PTZ) {
				if (mPlayWindow.getWindowNum() != 1) {
					operationListener.operateWhichCheck(1);
					mVerticalOperationListener.operateWhichCheck(1);
				} else {
					backToLastWindowState();
				}
			}
			// Makes the touch listener swallow the up that ends this gesture so no page snap
			// follows.
			isDoubleTaped = true;
		}
	}

	@Override
	public void onWndNumChanged(int oldNum, int newNum, final int position, boolean isForce, boolean isPlay, int pageNum) {
		int largePos = 0;
		Iterator<Integer> it = null;
		// Only a forced call or a real count change rebuilds the adapter; other calls just refresh
		// the grid.
		if (isForce || (mPlayAdapter != null && oldNum != newNum)) {

			lastDes.clear();
			// Entering or staying in single view: largePos becomes the highest device key plus
			// one, so devices at 0, 3 and 9 give 10.
			if (newNum == 1) {
				it = mDeviceList.keySet().iterator();
				while (it.hasNext()) {
					int pos = it.next();
					if (pos > largePos) {
						largePos = pos;
					}
				}
				largePos = (largePos + 1);
				// From n windows to one: lastPosition is the selected global position and becomes
				// the page; pageNum is largePos rounded up to a multiple of n, e.g. n 4 with
				// largePos 10 gives 12, or the windows up to the current page end if larger.
				if (oldNum != newNum) {
					if (oldNum == 0) {
						// An old count of 0 is treated as four.
						oldNum = 4;
					}
					lastPosition = position;
					lastWindowNum = oldNum;
					int windows = oldNum * (currentPage + 1);
					if (pageNum < 0) {
						if (largePos > windows) {
							if (largePos % oldNum == 0) {
								pageNum = (largePos / oldNum) * oldNum;
							} else {
								pageNum = ((largePos / oldNum) + 1) * oldNum;
							}
						} else {
							pageNum = windows;
						}
					}
					mCurrentPos = 0;
				} else {
					if (pageNum < 0) {
						// Staying in single view rounds the same way with lastWindowNum.
						if (largePos % lastWindowNum == 0) {
							pageNum = (largePos / lastWindowNum) * lastWindowNum;
						} else {

							pageNum = ((largePos / lastWindowNum) + 1) * lastWindowNum;
						}
					}
				}
				// In single view the page index equals the window position; at most 64 pages.
				currentPage = lastPosition;
				if (pageNum > 64) {
					pageNum = 64;
				}
				mPagedDragDropGrid.restoreCurrentPage(currentPage);
				Constants.selectedPos = new ItemPosition(this.currentPage, this.mCurrentPos, position);
			}
			if (oldNum != 1 && newNum != 1 && oldNum != newNum) {
				// Between two multi-window counts the page and slot follow from the global
				// position: 9 with four windows is page 2, slot 1.
				mCurrentPos = position % newNum;
				currentPage = position / newNum;
				mPagedDragDropGrid.restoreCurrentPage(currentPage);
				Constants.selectedPos = new ItemPosition(this.currentPage, this.mCurrentPos, position);
				removeCallBack(newNum);
			}
			if (oldNum == 1 && newNum != 1) {
				// Leaving single view: page and slot come from lastPosition, e.g. 5 with four
				// windows is page 1, slot 1.
				mCurrentPos = lastPosition % newNum;
				currentPage = lastPosition / newNum;
				mPagedDragDropGrid.restoreCurrentPage(currentPage);
				Constants.selectedPos = new ItemPosition(this.currentPage, this.mCurrentPos, position);
				lastPosition = -1;

				largePos = 0;
				int windows = oldNum * (currentPage + 1);
				it = mDeviceList.keySet().iterator();
				while (it.hasNext()) {
					int pos = it.next();
					if (pos > largePos) {
						largePos = pos;
					}
				}

				if (position > largePos) {
					largePos = position;
				}
				largePos = (largePos + 1);
				if (pageNum < 0) {
					if (largePos > windows) {
						pageNum = largePos;
					} else {
						pageNum = windows;
					}
				}

				// Here pageNum counts windows and becomes a page count: 10 windows with four per
				// page gives 3 pages.
				if (pageNum % newNum != 0) {
					pageNum = pageNum / newNum + 1;
				} else {
					pageNum = pageNum / newNum;
				}

				removeCallBack(newNum);
			}
			LogUtils.i("onnumChanged mCurrentPos=" + mCurrentPos + ";currentPage=" + currentPage + "position=" + position);
			// A new adapter is built each time with the page count just worked out, and the
			// indicator is reset to it.
			mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, mDeviceList, mPlayer, this, isPlay,
					pageNum);
			mPagedDragDropGrid.setAdapterOnly(mPlayAdapter);
			indicator.initData(mPlayAdapter.pageCount(), mPagedDragDropGrid.getWidth());
			indicator.setCurrentPage(this.currentPage);
		}
		if (mPagedDragDropGrid != null) {
			// Only free mode refreshes with true; digital zoom also attaches a PhotoViewAttacher
			// to the image in the cell at the given position.
			if (playMode == PlayMode.Other) {
				mPagedDragDropGrid.notifyDataSetChanged(true);
			} else if (playMode == PlayMode.PTZ) {
				mPagedDragDropGrid.notifyDataSetChanged(false);
			} else if (playMode == PlayMode.DigitalZoom) {
				mPagedDragDropGrid.notifyDataSetChanged(false);
				ViewGroup group = (ViewGroup) ((RelativeLayout) mPagedDragDropGrid.getChildAtPos(position)).getChildAt(0);
				mAttacher = new PhotoViewAttacher((MyImageView) group.getChildAt(0));
			}
		}
	}

	private void preparePcList(int num, boolean isWindowChanged) {
		// isChangeWindow brackets the rebuild so StateThread and the handler ignore states while
		// players come and go.
		isChangeWindow = true;
		pcList = mPlayer.getPlayer();
		int pcSize = pcList.size();
		int deviceSize = mDeviceList.size();

		int windowNum = mPlayWindow.getWindowNum();
		// Windows up to the end of the current page are considered: four windows on page 2 gives
		// 12.
		int windows = windowNum * (currentPage + 1);

		LogUtils.i("playcore deviceSize" + deviceSize + "pcSize = " + pcSize + "currentPage=" + currentPage + ";windows=" + windows);

		if (mChoiceMode != ChoiceMode.SINGLE) {
			Integer[] key = new Integer[pcList.keySet().size()];
			pcList.keySet().toArray(key);
			Arrays.sort(key);
			int position = 0;
			for (int index = 0; index < windows; index++) {
				position = -1;
				if (Utils.isContains(key, index)) {
					position = index;
				}
				LogUtils.i("key =" + position + ";index=" + index);
				if (position >= 0) {
					// Players on earlier pages (below 8 in that example) are cleared with their
					// StopRunnable.
					if (position < currentPage * windowNum) {

						mPlayer.clearAtPos(position, stopRunnables[position]);
						LogUtils.i("playcore remove position=" + position);
					}
					if (pcList.get(index) == null) {
						pcList.put(index, new PlayerCore(getActivity()));
					}
				} else {
					// A slot with a device but no player gets one plus a fresh StopRunnable.
					if (mDeviceList.get(index) != null) {
						pcList.put(index, new PlayerCore(getActivity()));
						stopRunnables[index] = new StopRunnable(mPlayer, index, mPlayer.listener, this);
						LogUtils.i("playcore add position=" + index);
					}
				}

			}
			// Players beyond the end of the current page are cleared.
			clearMore(windows);
		} else {
			int position = 0;
			// SINGLE mode touches only the selected slot, which is lastPosition in single view.
			if (windowNum == 1) {
				position = lastPosition;
			} else {
				position = mCurrentPos + (currentPage * windowNum);
			}

			if (mDeviceList.get(position) != null && pcList.get(position) == null) {
				pcList.put(position, new PlayerCore(getActivity()));
				stopRunnables[position] = new StopRunnable(mPlayer, position, mPlayer.listener, this);
			}
		}
		LogUtils.i("playcore.size=" + pcList.size());
		isChangeWindow = false;
	}

	@Override
	public void clearMore(int limit) {
		// Runs only while there are at most 64 players, the size of stopRunnables.
		if (pcList.size() <= 64) {
			Integer[] key = new Integer[pcList.keySet().size()];
			pcList.keySet().toArray(key);
			for (int i = 0; i < key.length; i++) {
				int position = key[i];
				if (position >= limit) {
					mPlayer.clearAtPos(position, stopRunnables[position]);
					LogUtils.i("clear playcore at =" + position);
				}
			}
		}
	}

	public void stopRecord() {
		if (recorderCores.size() > 0) {
			int position;
			for (int i = 0; i < recorderCores.size(); i++) {
				position = recorderCores.keyAt(i);
				PlayerCore recordePc = recorderCores.get(position);
				if (recordePc != null && recordePc.GetIsSnapVideo()) {
					// Successive recordings are stopped 200 ms apart on the calling thread; the
					// first entry is stopped without waiting.
					if (i > 0) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					recordePc.SetSnapVideo(false);
					position = getGlobalPos(position, true);
					removeRecordIcon(position);
				}
			}
			// One toast names the video folder, then every recorder entry is dropped.
			toast(format(getString(R.string.end_record), videoDir));
			operationListener.operateRecord(false);
			recorderCores.clear();
		}
	}

	@Override
	public void onCompleted(boolean isPlay) {
		LogUtils.i("test onCompleted");
		this.isPlay = isPlay;
		// The PTZ overlay is moved into the selected cell and sized to the cell's first child.
		if (isAttach) {
			PlayCell playCell = (PlayCell) mPagedDragDropGrid.getChildAtPos(getGlobalPos(mCurrentPos, false));
			ViewGroup childGroup = (ViewGroup) playCell.getChildAt(0);
			RelativeLayout.LayoutParams childLp = (RelativeLayout.LayoutParams) childGroup.getLayoutParams();
			RelativeLayout.LayoutParams ptzLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			ptzLp.height = childLp.height;
			ptzLp.width = childLp.width;
			ViewGroup parent = (ViewGroup) ptzView.getParent();
			if (parent != null) {
				parent.removeView(ptzView);
			}
			playCell.addView(ptzView, ptzLp);
		}
		// Every window without a device shows the add button.
		for (int pos = 0; pos < mPagedDragDropGrid.getChildCount(); pos++) {
			// The child index is used as the position when looking up the device map.
			if (mDeviceList.get(pos) == null) {
				showAddButton(pos, (RelativeLayout) mPagedDragDropGrid.getChildAt(pos).findViewById(R.id.rl));
			}
		}
		// Releases the 564 wait loop so startPlay can run.
		isCompleted = true;
	}

	@Override
	public void onStarted(int num) {
		// The page is read from the grid; preparePcList then builds players, and 564 waits for
		// layout.
		currentPage = mPagedDragDropGrid == null ? 0 : mPagedDragDropGrid.currentPage();
		LogUtils.i("onStarted currentPage=" + currentPage);
		long time1 = System.currentTimeMillis();
		preparePcList(num, true);
		LogUtils.i("test spend all=" + (System.currentTimeMillis() - time1));
		// Queued 564 messages are removed first so only one wait loop runs.
		handler.removeMessages(564);
		handler.sendEmptyMessage(564);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped when the fragment was hidden; otherwise the device panel is shown and the grid
		// takes 35/40 of Constants.sHeight.
		if (isInPreviewCode) {
			mLlDevList.setVisibility(View.VISIBLE);
			mLlCloud.setVisibility(View.GONE);
			BottomMenuPanel.isDevListShown = true;
			BottomMenuPanel.ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
			BottomMenuPanel.isLargeScreen = false;
			BottomMenuPanel.isCloundMode = false;
			BottomMenuPanel.ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
			lp.height = Constants.sHeight * 35 / 40;
			Constants.mDesityHeight = 1.025;
			Constants.mDesityWidth = BottomMenuPanel.getDesityWidth(getActivity());
			mPagedDragDropGrid.invalidate();
			mPagedDragDropGrid.setLayoutParams(lp);
			mPagedDragDropGrid.notifyDataSetChanged();
		}

		updateDeviceListAndpcList();
		// On mobile data without Wi-Fi the network dialog is shown and everything stopped once,
		// unless the user already chose to continue.
		if (!Constants.isClickedContinue && Constants.isInPreviewOrPlaybackModule && Utils.isNetworkAvailable(getActivity())
				&& Utils.isMobileAvailable(getActivity()) && !Utils.isWifiAvailable((getActivity()))) {
			MainActivity.showNetworkChangeDialog(getActivity());
			if (!mAllStop) {
				stopAll(true, false);
				mAllStop = true;
			}
		}

		isDraggingGrid = false;
		// isRun restarts StateThread, which onPause and onDestroyView stop.
		isRun = true;
		isOne = true;
		lastPos = -1;

		setSpeed(0, 0);
		LogUtils.i("preview onResume");
		executorService.execute(new StateThread());
		pcList = mPlayer.getPlayer();
		LogUtils.i("pclist.size=" + pcList.size() + "player=" + mPlayer);

		// A list loader sets isRestart false, so the following resume skips the rebuild once and
		// sets it back.
		if (!isRestart) {
			isRestart = true;
		} else {
			if (mPlayWindow != null) {
				if (!Constants.devs.isEmpty()) {
					if (mAllStop) {
						mDeviceList.clear();
						mPlayer.clearAll();
						mAllStop = false;
					}
					// put the device into the first free window
					int pos = 0;
					// Looping up to the map size always finds a free key: with keys {0, 1, 3} the
					// size is 3 and slot 2 is taken.
					while (pos <= mDeviceList.size()) {
						mPC = pcList.get(pos);
						if (mDeviceList.get(pos) == null) {
							mDeviceList.put(pos, Constants.devs.get(0));
							if (mPC == null) {
								pcList.put(pos, new PlayerCore(getActivity()));
							}
							break;
						}
						pos++;
					}
					Constants.devs.clear();
				}
				mPlayWindow.setListener(this);
				// Forced rebuild on the current count starting from position 0, so the new device
				// is played.
				mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
				operationListener.operateWhichCheck(mPlayWindow.getWindowNum());
				mVerticalOperationListener.operateWhichCheck(mPlayWindow.getWindowNum());
			}
		}
	}

	public void saveMessageLastLoad(final String name) {
		// Saves the device map, the full-stop flag and the window count under the given name;
		// toPreviewInChannelPic reads them back.
		SpUtil.getInstance(getActivity()).setDeviceMessage(SpUtil.getInstance(getActivity()).serialize(mDeviceList), name);
		SpUtil.getInstance(getActivity()).setisStopAll(mAllStop, name);
		SpUtil.getInstance(getActivity()).setCurrentWindowNum(mPlayWindow.getWindowNum(), name);
	}

	private void getMessageLastLoad(final String name) {
		mAllStop = SpUtil.getInstance(getActivity()).getisStopAll(name);
		mWindowNum = SpUtil.getInstance(getActivity()).getCurrentWindowNum(name);
		// A missing or invalid saved count falls back to four windows.
		if (mWindowNum < 1) {
			mWindowNum = 4;
		}
	}

	private void getDeviceMessageLastLoad(final String name) {
		Object object = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getDeviceMessage(name));
		if (object != null) {
			// The stored object replaces the static map only when it deserializes to something.
			mDeviceList = (ConcurrentHashMap<Integer, Device>) object;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishes an unfinished drag so the grid is not left mid-drag.
		if (isDraggingGrid) {
			mPagedDragDropGrid.grid.touchUp();
			isDraggingGrid = false;
		}
		isRun = false;
		isOne = true;
		// While a device is being picked only recording stops; otherwise all players stop, keeping
		// devices (canReplay true) and skipping the rebuild (isStop true).
		if (isSelectingDev) {
			stopRecord();
			isSelectingDev = false;
		} else {
			stopAll(true, true);
			isSelectingDev = false;
		}
		if (!mAllStop) {
			isRestart = true;
		}

		// Zoom mode is reset through message 1638.
		if (isZoomMode()) {
			handler.sendEmptyMessage(1638);
		}

		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtils.i("-----onHiddenChanged-hidden" + hidden);
		// Hide and show do not run onPause and onResume for fragments, so they are called here;
		// isInPreviewCode false skips onResume's panel reset.
		if (hidden) {
			isInPreviewCode = false;
			onPause();
		} else {
			isInPreviewCode = true;
			onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops StateThread and makes the next resume skip the rebuild.
		isRun = false;
		isRestart = false;
		DbService.getInstance(getActivity().getApplicationContext()).close();
		operationListener.operateCloudMode(playMode);
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	public SmartLightMode getSmartLightMode() {
		return smartLightMode;
	}

	public void playAll() {
		isOne = true;
		pcList = mPlayer.getPlayer();
		if (pcList != null) {
			operationListener.operateCloseOrPlay(true);
			mVerticalOperationListener.operateCloseOrPlay(true);
			// Every device is marked not stopped first, so startPlay and showState treat them as
			// live.
			Iterator<Integer> it = mDeviceList.keySet().iterator();
			while (it.hasNext()) {
				int position = it.next();
				Device dev = mDeviceList.get(position);
				if (dev != null) {
					dev.setStop(false);
				}
			}

			it = pcList.keySet().iterator();
			while (it.hasNext()) {
				Integer position = it.next();
				PlayerCore playerCore = pcList.get(position);
				if (playerCore != null) {
					// Only players not already playing (state 2) with a device are restarted; the
					// stop flag is cleared so the label shows connecting.
					if (playerCore.PlayCoreGetCameraPlayerState() != 2) {
						Device device = mDeviceList.get(position);
						if (device != null) {
							if (!TextUtils.isEmpty(playerCore.DeviceNo)) {
								isNeedStopList.put(position, false);
								setPlayParams(position, playerCore, device);
								playerCore.CloseAudio();
								audioList.put(position, false);

							} else {
								isNeedStopList.put(position, false);
								setPlayParams(position, playerCore, device);
							}
						} else {
							LogUtils.e("device=null");
						}
						adjustStatusIcon(position, device);
					}
				}
			}
		}
	}

	public void setIsAllStop(boolean isAllStop) {
		mAllStop = isAllStop;
	}

	void setDeviceStop(int position, boolean isStop) {
		Device device = mDeviceList.get(position);
		if (device != null) {
			device.setStop(isStop);
		}
	}

	public void stopAll(final boolean canReplay, final boolean isStop) {
		// The snapshot timer is cancelled and dropped; play creates a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (playMode != PlayMode.Other) {
			operationListener.operateCloudMode(playMode);
		}
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pcList = mPlayer.getPlayer();
		stopRecord();
		operationListener.operateSound(false);
		operationListener.operateMic(false);
		mVerticalOperationListener.operateCloseOrPlay(false);
		if (pcList != null) {
			// Players are queued for stopping on a pool thread, and the count and flags travel in
			// message 291.
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					int count = 0;
					Iterator<Integer> it = mDeviceList.keySet().iterator();
					while (it.hasNext()) {
						Integer position = it.next();
						// isStop false marks each device stopped, so startPlay leaves it alone;
						// low memory passes canReplay false and isStop true, a cancel click
						// canReplay true and isStop false.
						if (!isStop) {
							setDeviceStop(position, true);
						}

						PlayerCore playerCore = pcList.get(position);
						if (playerCore != null) {
							count++;
							addNeedStopedPc(playerCore);
							if (mAllStop) {
								isNeedStopList.put(position, true);
							}
						}
					}
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putBoolean("canReplay", canReplay);
					bundle.putBoolean("isStop", isStop);
					msg.arg1 = count;
					msg.setData(bundle);
					msg.what = 291;
					handler.sendMessage(msg);
				}
			});
		}
	}

	public void OpenOrCloseSound(boolean isClose) {
		if (mPC != null) {
			// Works only while the selected player is playing (2); opening sound while talk is on
			// is refused with a toast.
			if (2 == mPC.PlayCoreGetCameraPlayerState()) {
				if (!isClose && mPC.GetIsVoicePause()) {
					if (mPC.GetIsPPT()) {
						toast(getString(R.string.preview_audio_stop));
					} else {
						mPC.SetPPtMode(true);
						// The media stream call runs on the pool, while the audio open and the
						// toolbar update happen on the caller; audioList is keyed by the selected
						// global position.
						ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
							@Override
							public void run() {
								mPC.PlayCtrlMediaStream(1, 1);
							}
						});
						mPC.OpenAudio();
						operationListener.operateSound(true);
						audioList.put(getGlobalPos(mCurrentPos, false), true);
					}
				} else {
					ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
						@Override
						public void run() {
							mPC.PlayCtrlMediaStream(0, 1);
						}
					});
					mPC.CloseAudio();
					operationListener.operateSound(false);
					audioList.put(getGlobalPos(mCurrentPos, false), false);
				}
			}
		}
	}

	public void OpenOrCloseMic() {
		if (mPC != null) {
			if (2 == mPC.PlayCoreGetCameraPlayerState()) {
				// Talk and listen are exclusive: starting talk first closes sound if it was on.
				if (!(mPC.GetIsPPT())) {
					if (!mPC.GetIsVoicePause()) {
						mPC.PlayCtrlMediaStream(0, 1);
						mPC.CloseAudio();
						operationListener.operateSound(false);
						audioList.put(getGlobalPos(mCurrentPos, false), false);
					}
					mPC.SetPPtMode(true);
					mPC.StartPPTAudio();
					operationListener.operateMic(true);
				} else {
					mPC.StopPPTAudio();
					operationListener.operateMic(false);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The activity is looked up lazily, on the first click.
		if (activity == null) {
			activity = (MainActivity) getActivity();
		}
		if (v == ivDevice) {
			selectDevice(ChoiceMode.MULTIPLE);
		} else if (v == ivMenu) {
			activity.toggle();
		}
	}

	public void receiveDevInfo(List<Device> selectDevices) {
		// An empty selection changes nothing; otherwise the map is replaced by the list at keys 0
		// to n-1, with stop flags cleared and a forced rebuild from position 0.
		if (selectDevices.size() != 0) {
			mDeviceList.clear();
			for (int i = 0; i < selectDevices.size(); i++) {
				Device device = selectDevices.get(i);
				// Device info is fetched in the background with an empty listener; the device is
				// placed at once without waiting.
				DeviceHelper.getInstance().getDeviceAllInfo(device, false, new LoadListenerImpl() {

				});
				mDeviceList.put(i, device);
				if (isNeedStopList.get(i)) {
					isNeedStopList.put(i, false);
				}
			}
			mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
		}
	}

	public void getDeviceListFromLeftList(List<Device> devicelist) {
		// Ignored during a drag; smart light caches are cleared since positions get new devices.
		if (!isDraggingGrid) {
			smartList.clear();
			smartLightAbility.clear();
			mDeviceList.clear();
			mAllStop = false;
			isNeedStopDevice = false;
			// isRestart false makes the next onResume skip its rebuild, as setWindowNum already
			// rebuilds here.
			isRestart = false;
			for (int i = 0; i < devicelist.size(); i++) {
				final Device device = devicelist.get(i);
				device.setStop(false);
				DeviceHelper.getInstance().getDeviceAllInfo(device, false, new LoadListenerImpl() {

				});
				mDeviceList.put(i, device);
				if (isNeedStopList.get(i)) {
					isNeedStopList.put(i, false);
				}
			}
			mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
		}
	}

	public void toPreviewInChannelPic(String name) {
		if (!isDraggingGrid) {
			smartList.clear();
			smartLightAbility.clear();
			mAllStop = false;
			isRestart = false;
			isNeedStopDevice = false;
			// The saved map and window count are loaded and the grid rebuilt with them.
			getDeviceMessageLastLoad(name);
			getMessageLastLoad(name);
			mPlayWindow.setWindowNum(mWindowNum, 0, true, true, -1);
			operationListener.operateWhichCheck(mWindowNum);
			mVerticalOperationListener.operateWhichCheck(mWindowNum);
		}
	}

	public void getDeviceFromLeftList(List<Device> devicelist) {
		if (!isDraggingGrid) {
			smartList.clear();
			smartLightAbility.clear();
			isNeedStopDevice = false;
			Device device = devicelist.get(0);
			DeviceHelper.getInstance().getDeviceAllInfo(device, false, new LoadListenerImpl() {

			});
			// After a full stop the old devices are dropped so only the new one plays.
			if (mAllStop) {
				mDeviceList.clear();

				mAllStop = false;
			}
			int position = 0;
			// The device goes into the selected slot, which is lastPosition in single view; the
			// rebuild keeps the current page count.
			if (mPlayWindow.getWindowNum() == 1) {
				position = lastPosition;
			} else {
				position = mCurrentPos + (currentPage * mPlayWindow.getWindowNum());
			}
			if (isNeedStopList.get(position)) {
				isNeedStopList.put(position, false);
			}
			mDeviceList.put(position, device);
			LogUtils.i("device list.size = " + mDeviceList.size() + ";currentPage=" + currentPage + ";position=" + position);
			isRestart = false;
			mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), position, true, true, mPlayAdapter.pageCount());
			operationListener.operateCloseOrPlay(true);
			// The list fragment is reloaded so it reflects the new choice.
			if (2 == mDevClickNum) {
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
				transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
				transaction.commit();
				mDevClickNum = 2;
			} else {
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				DeviceListFragment deviceListFragment = new DeviceListFragment();
				transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
				transaction.commit();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isSelectingDev = false;
		if (requestCode == this.requestCode) {
			// 200 carries a multi-device selection placed at 0 to n-1; 201 a single device for the
			// selected slot, as in getDeviceFromLeftList.
			if (resultCode == 200) {
				if (data != null) {
					mDeviceList.clear();
					mAllStop = false;
					List<Device> devicelist = (List<Device>) data.getSerializableExtra("selectedDevices");
					isRestart = false;
					for (int i = 0; i < devicelist.size(); i++) {
						Device device = devicelist.get(i);
						DeviceHelper.getInstance().getDeviceAllInfo(device, false, new LoadListenerImpl() {

						});
						mDeviceList.put(i, device);
						if (isNeedStopList.get(i)) {
							isNeedStopList.put(i, false);
						}
					}
					mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
				}
			} else if (resultCode == 201) {
				List<Device> devicelist = (List<Device>) data.getSerializableExtra("selectedDevices");
				final Device device = devicelist.get(0);
				DeviceHelper.getInstance().getDeviceAllInfo(device, false, new LoadListenerImpl() {

				});
				if (mAllStop) {
					mDeviceList.clear();
					mAllStop = false;
				}
				int position = 0;
				if (mPlayWindow.getWindowNum() == 1) {
					position = lastPosition;
				} else {
					position = mCurrentPos + (currentPage * mPlayWindow.getWindowNum());
				}
				if (isNeedStopList.get(position)) {
					isNeedStopList.put(position, false);
				}
				mDeviceList.put(position, device);
				LogUtils.i("device list.size = " + mDeviceList.size() + ";currentPage=" + currentPage + ";position=" + position);
				isRestart = false;
				mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), position, true, true, mPlayAdapter.pageCount());
			}
			operationListener.operateCloseOrPlay(true);
		}
	}

	public void restoreFirstPage() {
		// Resets the field and the grid together so they agree on page 0.
		currentPage = 0;
		mPagedDragDropGrid.restoreCurrentPage(currentPage);
	}

	public boolean setPlayMode(PlayMode playMode) {
		boolean changed = false;
		if (this.playMode != playMode) {
			LogUtils.i("cleanup before");
			// The zoom attacher is cleaned up on any mode change; scrolling stays enabled only in
			// Other mode.
			if (mAttacher != null) {
				mAttacher.cleanup();
				mAttacher = null;
			}
			LogUtils.i("cleanup after");
			changed = true;
			this.playMode = playMode;
			mPagedDragDropGrid.setScrollAble(playMode == PlayMode.Other);
		}
		return changed;
	}


	/**
	 * True only when the heap in MB is within the memory class, the system reports lowMemory, and
	 * the approxAvailMem / threshold ratio is at most 0.55.
	 */
	private boolean isMemoryLow() {
		final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// availMem is shifted right by 10 and multiplied by 1000: 2 097 152 bytes give 2 048 000,
		// which is compared with info.threshold.
		long approxAvailMem = (info.availMem >> 10) * 1000;
		int memoryClass = activityManager.getMemoryClass();
		long totalMemoryMb = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
		long freeMb = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;

		return totalMemoryMb <= memoryClass && info.lowMemory && (double) approxAvailMem / (double) info.threshold <= 0.55;
	}

	public void setSmartLightMode(SmartLightMode smartLightMode) {
		this.smartLightMode = smartLightMode;
	}

	public void setOrQuerySmartlightThread(final String deviceNo, final int command, final byte[] inputData, final int runPosition) {

		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; when nothing is playing the light is reported off through
				// message 3.
				if (isPlaying()) {
					PlayerClient pc = Utils.getClient();
					byte[] rets = null;
					switch (command) {
					// query smart light ability
					case 1952:
						// smartLightAbility caches 0 unknown, 1 has a light, 2 has none; the
						// device is asked only while the entry is 0.
						if (smartLightAbility.get(runPosition, 0) == 0) {
							rets = callCustomFunc(pc, deviceNo, command, inputData);
						}
						if (rets != null) {
							// The reply's first four bytes form a little-endian int: 01 00 00 00
							// gives 1, which means a light and moves on to the status query.
							int value = (rets[0] & 0xFF) | ((rets[1] & 0xFF) << 8) | ((rets[2] & 0xFF) << 16) | ((rets[3] & 0xFF) << 24);
							if (value == 1) {
								LogUtils.i("it is smartlight");
								smartLightAbility.put(runPosition, 1);
								querySmartLightStatus(pc, deviceNo, runPosition);
							} else {
								smartList.put(runPosition, 0);
								smartLightAbility.put(runPosition, 2);
								if (currentPosition == runPosition) {
									smartLightSetFlag = false;
									Message msg = Message.obtain();
									msg.what = 3;
									msg.arg1 = smartList.get(currentPosition, 0);
									handler.sendMessage(msg);
								}

								LogUtils.i("it is't smartlight");
							}
						} else {
							// A cached 1 skips the ability query and reads the status; a cached 2
							// reports the cached mode for the current window.
							if (1 == smartLightAbility.get(runPosition, 0)) {
								querySmartLightStatus(pc, deviceNo, runPosition);
							} else {
								if (2 == smartLightAbility.get(runPosition, 0)) {
									if (currentPosition == runPosition) {
										smartLightSetFlag = false;
										Message msg = Message.obtain();
										msg.what = 3;
										msg.arg1 = smartList.get(currentPosition, 0);
										handler.sendMessage(msg);
										LogUtils.i("it is't smartlight");
									}
								} else {
									// A failed query with nothing known leaves the ability at 0
									// and reports the cached mode.
									smartLightAbility.put(runPosition, 0);
									if (currentPosition == runPosition) {
										smartLightSetFlag = false;
										Message msg = Message.obtain();
										msg.what = 3;
										msg.arg1 = smartList.get(currentPosition, 0);
										handler.sendMessage(msg);
										LogUtils.i("it is't search fail!");
									}
								}

							}
						}
						break;
					// set smart light mode
					case 1953:
						// The reply's first byte echoes the mode, recorded only if the window is
						// still current; a failed call posts the cached mode so the control
						// reverts.
						rets = callCustomFunc(pc, deviceNo, command, inputData);
						if (rets != null) {
							if (currentPosition == runPosition) {
								switch (rets[0]) {
								case CAMERA_SMARTLIGHT_OFF:
									setSmartLightMode(SmartLightMode.SMARTLIGHT_OFF);
									smartList.put(currentPosition, 0);
									break;
								case CAMERA_SMARTLIGHT_MANUAL:
									setSmartLightMode(SmartLightMode.SMARTLIGHT_MANUAL);
									smartList.put(currentPosition, 1);
									break;
								case CAMERA_SMARTLIGHT_AUTO:
									setSmartLightMode(SmartLightMode.SMARTLIGHT_AUTO);
									smartList.put(currentPosition, 2);
									break;
								}
							}
						} else {
							if (currentPosition == runPosition) {
								Message msg = Message.obtain();
								msg.what = 3;
								msg.arg1 = smartList.get(runPosition, 0);
								handler.sendMessage(msg);
							}
						}
						break;
					default:
						break;
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				}

			}
		});

	}

	public void setLightCommand(int command, byte[] inputData) {
		if (!mDeviceList.isEmpty()) {
			// Targets currentPosition; a window with no device shows the light off.
			if (mDeviceList.get(currentPosition) != null) {
				String deviceNo = mDeviceList.get(currentPosition).getDeviceId();
				setOrQuerySmartlightThread(deviceNo, command, inputData, currentPosition);
			} else {
				operationListener.operateLight(SmartLightMode.SMARTLIGHT_OFF, false);
			}
		}
	}

	public void positionChange() {
		if (!mDeviceList.isEmpty()) {
			Device device = mDeviceList.get(currentPosition);
			// Asks for the light ability only when the current window has a device and something
			// plays; otherwise the light shows off.
			if (device == null || !isPlaying()) {
				operationListener.operateLight(SmartLightMode.SMARTLIGHT_OFF, false);
				return;
			}
			byte[] input = new byte[1];
			setLightCommand(1952, input);
		} else {
			operationListener.operateLight(SmartLightMode.SMARTLIGHT_OFF, false);
		}
	}

	private void querySmartLightStatus(PlayerClient pc, String deviceNo, int runPosition) {
		byte[] input = new byte[1];
		// Command 1954 reads the current mode; the current window updates its mode and posts
		// message 3, other windows only cache it in smartList.
		byte[] rets = callCustomFunc(pc, deviceNo, 1954, input);
		if (rets != null) {
			if (currentPosition == runPosition) {
				smartLightSetFlag = true;
				Message msg = Message.obtain();
				switch (rets[0]) {
				case CAMERA_SMARTLIGHT_OFF:
					setSmartLightMode(SmartLightMode.SMARTLIGHT_OFF);
					smartList.put(currentPosition, 0);
					msg.what = 3;
					msg.arg1 = 0;
					handler.sendMessage(msg);
					break;
				case CAMERA_SMARTLIGHT_MANUAL:
					setSmartLightMode(SmartLightMode.SMARTLIGHT_MANUAL);
					smartList.put(currentPosition, 1);
					msg.what = 3;
					msg.arg1 = 1;
					handler.sendMessage(msg);
					break;
				case CAMERA_SMARTLIGHT_AUTO:
					setSmartLightMode(SmartLightMode.SMARTLIGHT_AUTO);
					smartList.put(currentPosition, 2);
					msg.what = 3;
					msg.arg1 = 2;
					handler.sendMessage(msg);
					break;
				// CAMERA_SMARTLIGHT_NUM sets the mode but posts no message.
				case CAMERA_SMARTLIGHT_NUM:
					setSmartLightMode(SmartLightMode.SMARTLIGHT_NUM);
					break;
				}
			} else {
				switch (rets[0]) {
				case 0:
					smartList.put(runPosition, 0);
					break;
				case 1:
					smartList.put(runPosition, 1);
					break;
				case 2:
					smartList.put(runPosition, 2);
					break;
				}
			}
		} else {
			// A failed status read re-posts the cached mode for the current window.
			if (currentPosition == runPosition) {
				smartLightSetFlag = false;
				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = smartList.get(runPosition, 0);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Synchronized on the fragment, so custom calls from pool threads run one at a time.
	 */
	private synchronized byte[] callCustomFunc(PlayerClient pc, String deviceNo, int command, byte[] inputData) {
		return pc.CallCustomFunc(deviceNo, command, inputData);
	}

	class StateThread implements Runnable {
		@Override
		public void run() {
			// Polls every 500 ms until isRun is cleared by onPause or onDestroyView.
			while (isRun) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isChangeWindow && pcList.size() != 0) {
					if (playMode != PlayMode.PTZ && playMode != PlayMode.DigitalZoom) {
						// pcList is copied before iterating, so the main thread can change it
						// meanwhile.
						LinkedHashMap<Integer, PlayerCore> tempPcList = new LinkedHashMap<Integer, PlayerCore>();
						tempPcList.putAll(pcList);
						boolean isAllStop = true;
						for (Integer position : tempPcList.keySet()) {
							Message msg = Message.obtain();
							msg.what = 0;
							PlayerCore pc = tempPcList.get(position);
							if (pc != null) {
								msg.arg1 = pc.PlayCoreGetCameraPlayerState();
								msg.arg2 = position;
								Bundle bundle = new Bundle();
								bundle.putInt("fps", pc.GetPlayFrameRate());
								bundle.putInt("kbps", pc.GetFrameBitRate());
								msg.setData(bundle);
								handler.sendMessage(msg);
								// isAllStop stays true only if every player reports 4 or 0 and the
								// device map is not empty; an empty map keeps it false.
								if (!((msg.arg1 == 4 || msg.arg1 == 0) && !mDeviceList.isEmpty())) {
									isAllStop = false;
								}
							}
						}
						handler.sendMessage(Message.obtain(handler, 1, isAllStop));
						tempPcList.clear();
					} else {
						// In PTZ or zoom mode only the selected player is reported; when it is
						// missing or not playing, 1638 is sent every tick, and a missing player
						// skips the state message.
						if (mPC == null || mPC.PlayCoreGetCameraPlayerState() != 2) {
							handler.sendEmptyMessage(1638);
							if (mPC == null) {
								continue;
							}
						}
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = mPC.PlayCoreGetCameraPlayerState();
						// The position is recomputed from page and slot, so the state lands on the
						// selected cell.
						msg.arg2 = (currentPage * mPlayWindow.getWindowNum()) + mCurrentPos;
						Bundle bundle = new Bundle();
						bundle.putInt("fps", mPC.GetPlayFrameRate());
						bundle.putInt("kbps", mPC.GetFrameBitRate());
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			}
			LogUtils.e("stateThread stop");
		}
	}

}
