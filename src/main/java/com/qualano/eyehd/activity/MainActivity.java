/*
 * Hosts the main landscape screen: a column of tab buttons, a title bar, a content frame whose
 * pages live in the slot array contentArr, and a sliding menu that sends slot choices through
 * switchContent. onCreate must run initContents before configContent, because the first builds the
 * slot array and the tab listeners and the second opens slot 0. Each page is created on its first
 * visit and afterwards only hidden and shown by switchFragment. switchFragment also sets static
 * flags in Constants, which the connectivity receiver reads to decide whether to warn about mobile
 * data. A slot index at or past the array length logs out, clears state and ends the process.
 */
package com.qualano.eyehd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseActivity;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.fragment.AddDeviceFragment;
import com.qualano.eyehd.fragment.AlarmFragment;
import com.qualano.eyehd.fragment.BaseWindowFragment;
import com.qualano.eyehd.fragment.CollectChannelListFragment;
import com.qualano.eyehd.fragment.CollectPictureListFragment;
import com.qualano.eyehd.fragment.ConfigFragment;
import com.qualano.eyehd.fragment.DevManagerLeftFrg;
import com.qualano.eyehd.fragment.DevManagerRightFrg;
import com.qualano.eyehd.fragment.DeviceListFragment;
import com.qualano.eyehd.fragment.DeviceManagementFragment;
import com.qualano.eyehd.fragment.FileManagerFragment;
import com.qualano.eyehd.fragment.MenuFragment;
import com.qualano.eyehd.fragment.PlaybackFragment;
import com.qualano.eyehd.fragment.PreviewFragment;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.service.GetPushAlarmService;
import com.qualano.eyehd.utils.LogUtils;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.Utils;
import com.qualano.eyehd.utils.VersionUpdate;
import com.qualano.eyehd.widget.simplemenu.XMenu;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the device-manager callbacks below, each of which forwards to the left or right panel
 * found by its id.
 */
public class MainActivity extends BaseActivity implements
		DevManagerLeftFrg.OnDevManagerLeftSelectedListener,
        AddDeviceFragment.onDevMgrListLoadListener
{
	
    /**
     * Set to 1 by the preview tab click and to 2 by the playback tab click.
     */
    public static int curFragmentFlag=1;
	/**
	 * Holds the display's height, assigned in onCreate; initContents derives the title bar height
	 * from it.
	 */
	public static int mScreenWidth;
	/**
	 * Holds the display's width; initContents derives the button column width from it.
	 */
	public static int mScreenHeight;
	private LinearLayout mLlVerticalMain;
	private FrameLayout mFlPlayWindow;
	private RelativeLayout mRlTitleMain;
	/**
	 * The fragment in the slot shown last; onKeyDown and the logout path check its type.
	 */
	private Fragment mContent;
	private MenuFragment menuFragment;
	/**
	 * Slot index of the last switchFragment call; switchContent compares against it to toggle the
	 * menu instead of switching pages.
	 */
	private int lastPos;
	private FragmentManager mFragmentManager=null;
	/**
	 * Static guard for the network warning: it is non-null while a warning dialog is open, so
	 * showNetworkChangeDialog shows at most one at a time, and each dialog callback resets it to
	 * null.
	 */
	private static AlertDialog.Builder builder =null;
	private BaseFrg alarmFrg;
	private BaseFrg fileManagerFrg;
	private BaseFrg configFrg;
	private BaseFrg devManagementFrg;
	private BaseFrg previewFrg;
	private BaseFrg playbackFrg;
	/**
	 * Page slots. A remote login has 6 (preview, playback, device, alarm, file, config); a local
	 * login has 5, with the alarm slot dropped and file and config moved to 3 and 4.
	 */
	private BaseFrg[] contentArr;
	private XMenu mSlidingMenu;
	/**
	 * Single listener notified by onClosed; a later setter call replaces it.
	 */
	private OnContentShowCompletedListener listener;
	private RelativeLayout mRlPreview;   //实时预览布局
	private RelativeLayout mRLPlayback;  //录像回放布局
	private RelativeLayout mRlDevice;    //设备管理布局
	private RelativeLayout mRlAlarm;     //告警管理布局
	private RelativeLayout mRlFile;      //文件管理布局
	private RelativeLayout mRlConfig;    //本地配置布局
	private ImageView mIvPreview;    //主界面实时预览imageview
	private ImageView mIvPlayback;   //主界面录像回放imageview
	private ImageView mIvDevice;     //主界面设备管理imageview
	private ImageView mIvAlarm;      //主界面告警管理imageview
	private ImageView mIvFile;       //主界面文件管理imageview
	private ImageView mIvSetting;    //主界面本地配置imageview
	private TextView mtvTitle;       //标题textview
	private TextView tvTypeName;
   
    private  final  int  PLAYBACK_FRAGMENT_FLG = 0; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i("savedInstanceState="+savedInstanceState);
		
        //获取屏幕高度与宽度
        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // getHeight lands in mScreenWidth and getWidth in mScreenHeight, so on a 1920x1080
        // landscape display mScreenWidth is 1080 and mScreenHeight is 1920.
        mScreenWidth = wm.getDefaultDisplay().getHeight();
        mScreenHeight = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_main);
		initContents();
		// The menu fragment is kept in menuFragment and also handed to the sliding menu.
		mSlidingMenu = new XMenu(this, menuFragment = new MenuFragment());
		// Runs asynchronously; its callbacks set the image of mIvSetting, which initContents has
		// already looked up.
		judgeIsUpdateVersion(this);
		// Must follow initContents, which creates contentArr, because switchFragment writes into
		// that array.
		configContent();
		
		// The receiver stays registered until releaseRes unregisters it.
		registerReveiver();
		// From Android 13 on, the alarm push notifications need the user's consent.
		if (Build.VERSION.SDK_INT >= 33 && !SpUtil.getInstance(this).isLocalLogin()) {
			requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
		}
	}
	
	private void judgeIsUpdateVersion( final Context context ) {
		// Installed version code, captured before the asynchronous check so that the callback
		// compares against it.
		final  int currentVersionCode = Utils.getAppVersionCode(context);
		
		// 判断是否更新版本，如果需要更新版本则显示新版本图标，否则显示普通图标
		VersionUpdate.getInstance().resolveJsonFileIsSuccess(new LoadListenerImpl(){

			@Override
			public void onSuccess( Object result ) {
				super.onSuccess(result);
              // A remote version above the installed one, e.g. 12 against 11, stores the package
              // name and sets the update flag; an equal or lower one clears the flag.
              if( VersionUpdate.mVersionCode > currentVersionCode ) {
            	   // 更新了版本
            	  SpUtil.getInstance(context).setApkName(VersionUpdate.mApkFileName);
            	  // 设置标值需要更新版本号
            	  SpUtil.getInstance(context).setIsNeedVersionUpdate(true);
            	  checkSettingIcon();  
              } else {
            	  // 不需要更新版本信息
            	  SpUtil.getInstance(context).setIsNeedVersionUpdate(false);
            	  checkSettingIcon();
              } 

			}

			@Override
			public void onFail() {
				// On failure the stored flag is left unchanged, so the icon shows whatever the
				// last successful check recorded.
				super.onFail();
				//当网络异常，不需要更新
				checkSettingIcon();
			}
		}, context);
		
		
	}

	/**
	 * 判断是否需要更新版本
	 * @Title: checkSettingIcon
	 */
	private void checkSettingIcon() {
		// Reads the persisted flag rather than a parameter, so the icon follows the latest value
		// written by judgeIsUpdateVersion, even from an earlier run.
		if( !SpUtil.getInstance(this).getIsNeedVersionUpdate() ) {
			 mIvSetting.setImageResource(R.drawable.btn_main_setting);
		} else {
			mIvSetting.setImageResource(R.drawable.btn_main_setting_new);
		}
	}
	
	//注册网络监听广播
		private void registerReveiver(){
			IntentFilter filter=new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// From here on, connectivity broadcasts reach mReceiver.
			registerReceiver(mReceiver, filter);
		}
		
		private BroadcastReceiver mReceiver=new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// Mobile data without Wi-Fi brings up the warning only when the user has not
				// already chosen to continue and a preview or playback page is in front. A return
				// to Wi-Fi clears the continue choice, so the next switch to mobile data warns
				// again.
				if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					if(Utils.isNetworkAvailable(context) && Utils.isMobileAvailable(context) && !Utils.isWifiAvailable(context)){
						if(!Constants.isClickedContinue && Constants.isInPreviewOrPlaybackModule){
							showNetworkChangeDialog(context);
						}
					}else if(Utils.isNetworkAvailable(context) && Utils.isWifiAvailable(context)){
						Constants.isClickedContinue=false;
					}
				}
				
			}};
  
	/**
	 * 初始化fragment内容
	 * @Title: initContents
	 */
	private void initContents(){
		mtvTitle=(TextView)findViewById(R.id.tv_main_title);
		mRlTitleMain = (RelativeLayout) findViewById(R.id.rl_title_main);
		mLlVerticalMain = (LinearLayout) findViewById(R.id.ll_btns_vertical_main);
		mFlPlayWindow = (FrameLayout) findViewById(R.id.content_frame);
		mIvPreview=(ImageView)findViewById(R.id.iv_preview_main);
		mIvPlayback=(ImageView)findViewById(R.id.iv_playback_main);
		mIvDevice=(ImageView)findViewById(R.id.iv_device_main);
		mIvAlarm=(ImageView)findViewById(R.id.iv_alarm_main);
		mIvFile=(ImageView)findViewById(R.id.iv_file_main); 
		mIvSetting=(ImageView)findViewById(R.id.iv_setting_main);  
		mRlPreview = (RelativeLayout) findViewById(R.id.rl_preview);
		mRLPlayback = (RelativeLayout) findViewById(R.id.rl_playback);
		mRlDevice=(RelativeLayout) findViewById(R.id.rl_device);
		mRlAlarm=(RelativeLayout) findViewById(R.id.rl_alarm);
 		mRlFile=(RelativeLayout) findViewById(R.id.rl_file);
		mRlConfig=(RelativeLayout) findViewById(R.id.rl_config);

		// The fields previewFrg through configFrg are never assigned in this class, so every slot
		// starts null and switchFragment fills each one on its first visit.
		if(!SpUtil.getInstance(this).isLocalLogin()){
			contentArr = new BaseFrg[] {previewFrg,playbackFrg,devManagementFrg,alarmFrg,fileManagerFrg,configFrg};
		}else{
			contentArr = new BaseFrg[] {previewFrg,playbackFrg,devManagementFrg,fileManagerFrg,configFrg};
			// Hiding the alarm tab keeps the visible tabs in line with the 5-slot array.
			mRlAlarm.setVisibility(View.GONE);
		}
		
		mRlPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//当有防区读取出来才让切换
				if(Constants.isHaveGetDevList){   
					// The preview, playback and device tabs act only while
					// Constants.isHaveGetDevList is true, and each clears it at once, so repeated
					// taps are ignored until the flag is set again; of these paths, only the
					// picture branch below sets it back itself.
					Constants.isHaveGetDevList = false;
					curFragmentFlag=1;
				    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				    // mDevClickNum picks the list beside the preview: 1 gives the device list, 2
				    // the channel list, and any other value the picture list.
				    if( PreviewFragment.mDevClickNum == 1 ) {   //设备
				    	DeviceListFragment deviceListFragment = new DeviceListFragment();
				    	transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
				    } else if( PreviewFragment.mDevClickNum == 2 ) {  //通道
				    	CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
				    	transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
				    } else {  //画面
				    	CollectPictureListFragment collectPictureListFragment = new CollectPictureListFragment();
				    	transaction.replace(R.id.ll_dev_list_fragment, collectPictureListFragment);
				    	Constants.isHaveGetDevList = true;
				    	
				    }
				    transaction.commit();
				    Constants.mIsPlaybackMode = false;
				    Constants.isInAlarmMode = false;
				    // The new PreviewFragment is used only if slot 0 is empty; otherwise the
				    // stored one is shown and this instance is discarded.
				    switchFragment(0, new PreviewFragment());
				    mtvTitle.setText(R.string.real_preview_menu);
					mIvPreview.setBackgroundResource(R.color.nav_selected);
					mIvPlayback.setBackgroundResource(R.color.nav_normal);
					mIvDevice.setBackgroundResource(R.color.nav_normal);
					mIvAlarm.setBackgroundResource(R.color.nav_normal);
					mIvFile.setBackgroundResource(R.color.nav_normal);
					mIvSetting.setBackgroundResource(R.color.nav_normal);
				}
			}
		});
		
		mRLPlayback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//当有防区读取出来才让切换
				if( Constants.isHaveGetDevList ){
					Constants.isHaveGetDevList = false;
					curFragmentFlag=2;
				    Constants.mIsPlaybackMode=true;
				    switchFragment(1, new PlaybackFragment());
				    mtvTitle.setText(R.string.playback_menu);
					mIvPreview.setBackgroundResource(R.color.nav_normal);
					mIvPlayback.setBackgroundResource(R.color.nav_selected);
					mIvDevice.setBackgroundResource(R.color.nav_normal);
					mIvAlarm.setBackgroundResource(R.color.nav_normal);
					mIvFile.setBackgroundResource(R.color.nav_normal);
					mIvSetting.setBackgroundResource(R.color.nav_normal);
					
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						    
					 // Unlike the preview tab, a mDevClickNum other than 1 or 2 leaves the
					 // playback list container as it was, though the empty transaction is still
					 // committed.
					 if (PlaybackFragment.mDevClickNum == 1) {
							DeviceListFragment deviceListFragment = new DeviceListFragment();
							 
							transaction.replace(R.id.ll_dev_list_fragment_playback,
								deviceListFragment);
					 } else if (PlaybackFragment.mDevClickNum == 2) {
							CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
							transaction.replace(R.id.ll_dev_list_fragment_playback,
								collectChannelListFragment);
						}
						transaction.commit();
				}
			}
		});
		
		mRlDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Constants.isHaveGetDevList){
					Constants.isHaveGetDevList = false;
					switchFragment(2,new DeviceManagementFragment());
					mtvTitle.setText(R.string.devmmanager_menu);
					mIvPreview.setBackgroundResource(R.color.nav_normal);
					mIvPlayback.setBackgroundResource(R.color.nav_normal);
					mIvDevice.setBackgroundResource(R.color.nav_selected);
					mIvAlarm.setBackgroundResource(R.color.nav_normal);
					mIvFile.setBackgroundResource(R.color.nav_normal);
					mIvSetting.setBackgroundResource(R.color.nav_normal);
				}
				
			}
		});
		
		mRlAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alarm tab has no isHaveGetDevList check, and it is visible only for remote
				// logins because initContents hides it otherwise.
				Constants.isInAlarmMode=true;
				switchFragment(3, new AlarmFragment());
				mtvTitle.setText(R.string.alarmmanager_menu);
				mIvPreview.setBackgroundResource(R.color.nav_normal);
				mIvPlayback.setBackgroundResource(R.color.nav_normal);
				mIvDevice.setBackgroundResource(R.color.nav_normal);
				mIvAlarm.setBackgroundResource(R.color.nav_selected);					
				mIvFile.setBackgroundResource(R.color.nav_normal);
				mIvSetting.setBackgroundResource(R.color.nav_normal);				
			}
		});
		
		mRlFile.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					// The file page slot depends on the login type: 3 for a local login and 4
					// otherwise. Only the remote case resets the alarm button, since the local
					// layout has no visible alarm tab.
					if(SpUtil.getInstance(MainActivity.this).isLocalLogin()){
						switchFragment(3, new FileManagerFragment());
					}else{
						switchFragment(4, new FileManagerFragment());
						mIvAlarm.setBackgroundResource(R.color.nav_normal);
					}
					mtvTitle.setText(R.string.filemanager_menu);	
					mIvPreview.setBackgroundResource(R.color.nav_normal);
					mIvPlayback.setBackgroundResource(R.color.nav_normal);
					mIvDevice.setBackgroundResource(R.color.nav_normal);
					mIvFile.setBackgroundResource(R.color.nav_selected);
					mIvSetting.setBackgroundResource(R.color.nav_normal);
				}
		});
		
		mRlConfig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The config page shifts the same way: slot 4 for a local login, 5 for a remote
				// one.
				if(SpUtil.getInstance(MainActivity.this).isLocalLogin()){
					switchFragment(4, new ConfigFragment());
				}else{
					switchFragment(5, new ConfigFragment());
					mIvAlarm.setBackgroundResource(R.color.nav_normal);
				}
				mtvTitle.setText(R.string.localesetting_menu);
				mIvPreview.setBackgroundResource(R.color.nav_normal);
				mIvPlayback.setBackgroundResource(R.color.nav_normal);
				mIvDevice.setBackgroundResource(R.color.nav_normal);
				mIvFile.setBackgroundResource(R.color.nav_normal);
				mIvSetting.setBackgroundResource(R.color.nav_selected);
			}
		});
		
		// 横屏时宽高互换：标题高度与左侧按钮栏宽度按屏幕尺寸的1/20设置
		RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) mRlTitleMain
				.getLayoutParams();
		// With the values from onCreate on a 1920x1080 display, the title height is 1080 / 20 = 54
		// px and the column width is 1920 / 20 = 96 px.
		paramsTitle.height = mScreenWidth/20;
		mRlTitleMain.setLayoutParams(paramsTitle);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlVerticalMain.getLayoutParams();
		params.width = mScreenHeight/20;
		mLlVerticalMain.setLayoutParams(params); 
	}
	
	public void toPreview(){
		// Slot 0 holds the PreviewFragment that configContent put there.
		switchPreviewFragment(contentArr[0]);
	}
	
	private void configContent() {
		// Resets the menu's remembered selection to the first entry each time this activity is
		// created.
		Constants.rightMenuLastSelectedPosition = 0;
		// switchFragment uses mFragmentManager, so it must be set before the first switch.
		mFragmentManager = getSupportFragmentManager();
		switchFragment(0, new PreviewFragment());
		mContent = contentArr[0];
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i("mainresume");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.i("mainonnewintent");
		// setIntent makes getIntent return this new intent from here on.
		setIntent(intent);
		// A new intent opens slot 3 with an alarm fragment and highlights the alarm button. A local
		// login has no alarm page; its slot 3 is the file page.
		if (SpUtil.getInstance(this).isLocalLogin()) {
			return;
		}
		switchFragment(3, new AlarmFragment());
		mtvTitle.setText(R.string.alarmmanager_menu);
		mIvPreview.setBackgroundResource(R.color.nav_normal);
		mIvPlayback.setBackgroundResource(R.color.nav_normal);
		mIvDevice.setBackgroundResource(R.color.nav_normal);
		mIvAlarm.setBackgroundResource(R.color.nav_selected);					
		mIvFile.setBackgroundResource(R.color.nav_normal);
		mIvSetting.setBackgroundResource(R.color.nav_normal);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.i("onSaveInstanceState");
	}
	
	private void switchFragment(int index,BaseFrg baseFrg){
		// Slots 0 and 1 are preview and playback in both layouts, so this flag tells the
		// connectivity receiver whether a video page is in front.
		if (index == 0||1==index) {
			Constants.isInPreviewOrPlaybackModule=true;
		} else {
			Constants.isInPreviewOrPlaybackModule=false;
		}
		// A switch to any page other than playback clears picture mode.
		if(!(baseFrg instanceof PlaybackFragment))   //只有点击录像回放才会显示图片模式
			PlaybackFragment.mIsPictureMode = false;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hides every filled slot, including the target; the show or add in the same transaction
		// brings the target back.
		hideFragments(transaction);
		// The passed fragment is kept only when the slot is empty. On later visits the stored one
		// is shown and baseFrg is dropped, so each page keeps its state across switches.
		if (contentArr[index] == null) {
			contentArr[index] = baseFrg;
			transaction.add(R.id.content_frame, contentArr[index]);
		} else {
			transaction.show(contentArr[index]);
		}
		// commit is asynchronous, so the page is not yet visible when this method returns, though
		// lastPos and mContent already point to it.
		transaction.commit();
		lastPos = index;
		mContent = contentArr[index];
	}
	
    public void switchContent(int position) {
        // A position inside the array switches pages. Any position at or past its length, e.g. 6
        // for a remote login or 5 for a local one, is the logout entry.
        if (position < contentArr.length) {
        	// Choosing the page that is already showing just opens or closes the sliding menu.
        	if(lastPos==position){
        		toggle();
        	}else{
        		// The two switch statements differ from slot 3 on: the local layout has no alarm
        		// page, so file and config sit one slot lower.
        		if(!SpUtil.getInstance(this).isLocalLogin()){
        			switch (position) {
    				case 0:
    					switchFragment(position, new PreviewFragment());
    					break;
    				case 1:
    					switchFragment(position, new PlaybackFragment());
    					break;
    				case 2:
    					switchFragment(position,new DeviceManagementFragment());
    					break;
    				case 3:
    					switchFragment(position, new AlarmFragment());
    					break;
    				case 4:
    					switchFragment(position, new FileManagerFragment());
    					break;
    				case 5:
    					switchFragment(position, new ConfigFragment());
    					break;
    				default:
    					break;
    				}
        		}else{
        			switch (position) {
    				case 0:
    					switchFragment(position, new PreviewFragment());
    					break;
    				case 1:
    					switchFragment(position, new PlaybackFragment());
    					break;
    				case 2:
    					switchFragment(position,new DeviceManagementFragment());
    					break;
    				case 3:
    					switchFragment(position, new FileManagerFragment());
    					break;
    				case 4:
    					switchFragment(position, new ConfigFragment());
    					break;
    				default:
    					break;
    				}
        		}
				
                // The playback page gets its device list, as after a tab click.
                if (position == 1) {
                    // Like the tab click, this fills the playback list container, but here always
                    // with the device list.
                    getSupportFragmentManager().beginTransaction().replace(R.id.ll_dev_list_fragment_playback, new DeviceListFragment()).commit();
                }
                // The title and the highlighted button follow the slot, as after a tab click.
                mtvTitle.setText(MenuFragment.titles(SpUtil.getInstance(this).isLocalLogin())[position]);
                // Counts only visible tabs as slots, so the hidden alarm tab of a local login
                // takes no index. Each tab is cast to ViewGroup, and its first child gets the
                // selected or normal background.
                for (int i = 0, slot = 0; i < mLlVerticalMain.getChildCount(); i++) {
                    ViewGroup tab = (ViewGroup) mLlVerticalMain.getChildAt(i);
                    if (tab.getVisibility() == View.VISIBLE) {
                        tab.getChildAt(0).setBackgroundResource(slot++ == position ? R.color.nav_selected : R.color.nav_normal);
                    }
                }
                mContent = contentArr[position];
                // Closes the sliding menu to reveal the chosen page.
                mSlidingMenu.showContent();
        	}
        }else{
        	Constants.isInPreviewOrPlaybackModule=false;
        	// A video window page is paused directly before the logout starts.
        	if((mContent instanceof BaseWindowFragment)){
        		mContent.onPause();
        	}
            // On logout success, this clears the stored login state, stops the alarm push service,
            // cancels notification 1, opens the login screen, finishes this activity, waits 500
            // ms, releases resources and ends the process.
            LoadListenerImpl loadListener = new LoadListenerImpl(this){
				@Override
				public void onSuccess(Object result) {	
					sp = SpUtil.getInstance(getApplicationContext());
					sp.setIsLogin(false);
					sp.setIsClickedCancel(true);  //登录界面自动登录时能够跳到注册界面
					sp.setLocalLogin(false);
					//注销时中断推送服务
					Constants.isPcNeedStop = false;
					Intent serviceIntent = new Intent(MainActivity.this,GetPushAlarmService.class);
					stopService(serviceIntent);
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(1);				
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					releaseRes();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};
			logout(loadListener);		

        }
    }
	
    private void hideFragments(FragmentTransaction transaction) {
        // Skips null slots, which are the pages not yet visited.
        for (int i = 0; i < contentArr.length; i++) {
            if (contentArr[i] != null) {
                transaction.hide(contentArr[i]);
            }
        }
    }
    
    public void toggle(){
    	mSlidingMenu.toggle();
    }
    
    /**
     * 切换预览
     * @Title: switchPreviewFragment
     */
    public void switchPreviewFragment(BaseFrg frg){
    	// Only a PreviewFragment is accepted; anything else throws RuntimeException before any
    	// state changes.
    	if(!(frg instanceof PreviewFragment)){
    		throw new RuntimeException("this fragment is not PreviewFragment!");
    	}
        Constants.mIsPlaybackMode = false;
    	// As in switchFragment, frg is stored only if slot 0 is still empty; otherwise the stored
    	// preview page is shown.
    	switchFragment(0, frg);
        Constants.isInPreviewOrPlaybackModule = true;
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	// Same choice as the preview tab: 1 gives the device list, 2 the channel list, and
    	// anything else the picture list, all placed in ll_dev_list_fragment.
    	if( PreviewFragment.mDevClickNum == 1 ) {   //设备
    		DeviceListFragment deviceListFragment = new DeviceListFragment();
    		transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
    	} else if( PreviewFragment.mDevClickNum == 2 ) {  //通道
    		CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
    		transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
    	} else {  //画面
    		CollectPictureListFragment collectPictureListFragment = new CollectPictureListFragment();
    		transaction.replace(R.id.ll_dev_list_fragment, collectPictureListFragment);
    	}
    	transaction.commit();
    	mtvTitle.setText(R.string.real_preview_menu);
		mIvPreview.setBackgroundResource(R.color.nav_selected);
		mIvPlayback.setBackgroundResource(R.color.nav_normal);
		mIvDevice.setBackgroundResource(R.color.nav_normal);
		mIvAlarm.setBackgroundResource(R.color.nav_normal);
		mIvFile.setBackgroundResource(R.color.nav_normal);
		mIvSetting.setBackgroundResource(R.color.nav_normal);
    }
    
    
    private void releaseRes(){
		Constants.isPcNeedStop = false;
    	Constants.isFromHelpFrag = false;
    	unregisterReceiver(mReceiver);
		Constants.isCliekedCancel=false;
		Constants.isClickedContinue=false;
    	Constants.isInPreviewOrPlaybackModule=false;
		File file = null;
		// Deletes only the direct entries of the download directory; File.delete leaves a
		// non-empty subdirectory in place. A null result from listFiles, for a missing or
		// unreadable directory, is skipped.
		if(Constants.downloadDir!=null){
			file = new File(Constants.downloadDir);
			File[] files = file.listFiles();
			if(files!=null){
				for(int i=0;i<files.length;i++){
					files[i].delete();
				}
			}
		} 		
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("come to onDestroy!");
        releaseRes();
        // After the cleanup the whole process is ended, so no static state survives this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public BaseFrg getFrg(int position){
        // Returns null for an index outside the array or for a slot not yet visited.
        return position >= 0 && position < contentArr.length ? contentArr[position] : null;
    }

    public void onClosed() {
        // With no listener set, closing does nothing.
        if(listener!=null){
        	listener.onShowCompleted();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSave = (ImageView) findViewById(R.id.iv_save);
        // Back is always consumed here, and the method returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK  ) {
			// In the config page, back first unwinds the page's child fragment stack and restores
			// the config title when one entry remains. Only with an empty stack, or on any other
			// page, does it call exit.
			if(mContent instanceof ConfigFragment){
				int backStackCount = mContent.getChildFragmentManager().getBackStackEntryCount();
				if (backStackCount > 0) {
					if(backStackCount == 1){
						initAppTitle(getString(R.string.localesetting_menu));
						mContent.getChildFragmentManager().popBackStack();
					}
					mContent.getChildFragmentManager().popBackStack();
				} else {
					LoadListenerImpl loadListener = new LoadListenerImpl(this, null) {
					};
					exit(loadListener);
				}
			}else{
				LoadListenerImpl loadListener = new LoadListenerImpl(this, null) {
				};
				exit(loadListener);
			}			
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public interface OnContentShowCompletedListener{
    	void onShowCompleted();
    }

	public void setOnContentShowCompletedListener(OnContentShowCompletedListener listener) {
		this.listener=listener;
	}

	@SuppressLint("NewApi")
	public static void showNetworkChangeDialog(Context context) {
		// A non-null builder means a warning is already open, so the call returns without showing
		// another.
		if (builder == null) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.network_to_mobile_warning);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					builder = null;
				}
			});
			// The negative button, labelled with R.string.ok, records the choice to continue on
			// mobile data, which the receiver checks. The positive button, labelled with
			// R.string.cancel, records isCliekedCancel.
			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Constants.isClickedContinue = true;
							
							Constants.isClickedContinueInPreview= true;
							
							builder = null;
						}
					});
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Constants.isCliekedCancel = true;
							builder = null;

						}
					});
			// builder stays non-null while this dialog is open.
			builder.create().show();
		}
	}  
	
	public void toPreview(View v) {
		switch (v.getId()) {
		// Reacts only to the view id to_preview_devlist, passing result code 200; other ids do
		// nothing.
		case R.id.to_preview_devlist:
			// 当前fragment退出，进入预览视频fragment
			toPreview(200);
			break;
		}
	}
	
	private List<Device> selectDevices = new ArrayList<Device>();
	
	public void toPreview(int resultCode) {
		PreviewFragment previewFrag = new PreviewFragment();
		previewFrag.receiveDevInfo(selectDevices);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result to each fragment the support manager holds at the top level; null
		// entries in that list are skipped.
		for (Fragment frag : getSupportFragmentManager().getFragments()) {
			if (frag != null) {
				frag.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	

	@Override
	public void onAddDevSelected( int index ) {
		// The right device panel may be absent from the layout; the lookup then returns null and
		// the call does nothing.
		DevManagerRightFrg rightDevFrag = (DevManagerRightFrg) getSupportFragmentManager()
				.findFragmentById(R.id.right_fragment);
		if (rightDevFrag != null) {
			rightDevFrag.updateRightView( index );
		}
	}

	@Override
	public void onDevListRefresh(boolean isGetAll) {
		// Asks the left device panel, if present, to reload its data.
		DevManagerLeftFrg leftDevManagerFrag = (DevManagerLeftFrg) getSupportFragmentManager()
                .findFragmentById(R.id.left_fragment);
		 if (leftDevManagerFrag != null) {
			 leftDevManagerFrag.loadData( false );
		 }
		
	}

	
	@Override
	public void onDeleteDevListItem( int devListIndex) {
		// Deletion is delegated to the left panel, with this activity passed as the context.
		DevManagerLeftFrg leftDevManagerFrag = (DevManagerLeftFrg) getSupportFragmentManager()
                .findFragmentById(R.id.left_fragment);
		 if (leftDevManagerFrag != null) {
			 leftDevManagerFrag.deleteDevice(devListIndex, this);
		 }		
	}
	
	/**
	 * 获取屏幕真实宽度（包括虚拟按键）
	 * @param context
	 * @return
	 */
	public static int getRealScreenHeight(Context context){
		// Stays 0 if the reflective call fails.
		int realHeight = 0;
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics(); 
	    @SuppressWarnings("rawtypes")
	    Class c;
	    try {
	        // Display.getRealMetrics is reached through reflection. It fills the full display
	        // size, including the system navigation area, and this method returns the width in
	        // pixels.
	        c = Class.forName("android.view.Display");
	        @SuppressWarnings("unchecked")
	        Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
	        method.invoke(display, displayMetrics);
	        realHeight = displayMetrics.widthPixels;
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	 return realHeight;
	}
	
	/**
	 * 获取底部虚拟按键的高度
	 */
	public static int getBottomStatusHeight(Context context){
		
		int totalHeight = getRealScreenHeight(context);
		
		int contentHeight = getScreenHeight(context);
		
		// Real width minus usable width. For example, 1920 - 1800 = 120 px. If getRealScreenHeight
		// failed and returned 0, the result is negative.
		return totalHeight - contentHeight;
	}

	/**
	 * 获取屏幕显示区域宽度，不包括虚拟功能键
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// getMetrics reports the area available to the app, excluding system decorations such as
		// the navigation bar; the width in pixels is returned.
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
}
