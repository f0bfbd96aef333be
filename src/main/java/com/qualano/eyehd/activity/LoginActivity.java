/*
 * Login screen that fills in saved credentials, sizes its form from the screen size, and signs in
 * through UserHelper.userLogin in one of three ways: by hand against the server, as a local "free"
 * login with placeholder credentials, or automatically in onCreate. The remember-password and
 * auto-login checkboxes write straight to SpUtil preferences and keep each other consistent.
 * Whatever path is taken, a successful login marks the user as logged in, opens MainActivity and
 * finishes this activity. For cloud logins, success also sets Constants flags and starts
 * GetPushAlarmService and LoadDeviceService.
 */
package com.qualano.eyehd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseActivity;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.User;
import com.qualano.eyehd.exception.UserException;
import com.qualano.eyehd.fragment.RegisterFragment;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.service.GetPushAlarmService;
import com.qualano.eyehd.service.LoadDeviceService;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.UserHelper;
import com.qualano.eyehd.utils.Utils;

public class LoginActivity extends BaseActivity {

	private LinearLayout mLlUsername;
	private LinearLayout mLlPassword;
	private RelativeLayout mRlContanAll;
	private RelativeLayout mRlTitleLogin;
	private TextView mTvRegister;
	private EditText mEtUsername;
	private EditText mEtPassword;
	private CheckBox mCbSavePassword;
	private CheckBox mCbAutoLogin;
	private TextView mTvFreeLogin;
	private Button mBtLogin;
	/**
	 * Filled from the text fields for a manual login, or set to "nologinuser" by freeLog.
	 */
	private String mUsername;
	private String mPassword;
	/**
	 * Read once in initData and attached to every User built for a manual or free login; autoLogin
	 * reads fresh values instead.
	 */
	private String mImsi;
	private String mConfigPath;
	/**
	 * Read in onCreate before initView, which derives every layout size from these two values.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private TextView mTvFogotPwd;
	private LinearLayout mLlContainCheckBox;
	private LinearLayout linearLayout;
	private LinearLayout mLlContainTextview;
	// 忘记密码登陆界面，暂时用不着
	private TextView mTvFindPassword;
	/**
	 * Singleton used for manual and free logins; autoLogin calls UserHelper.getInstance() itself.
	 */
	private UserHelper userService = UserHelper
			.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		// Must run before initView, or every size computed there would start from zero.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		// 初始化数据
		initView();
		initData();
		setListener();
		String uname = SpUtil.getInstance(LoginActivity.this).getUserName();
		String localUname = SpUtil.getInstance(LoginActivity.this).getLocalUserName();
		// "nologinuser" means the last login was a local free login, so the last cloud user name
		// is shown instead.
		if ((uname.equals("nologinuser"))) {
			mEtUsername.setText(localUname);
		}else {
			mEtUsername.setText(uname);
		}
		// Because setListener already ran, any setChecked call that changes a box fires its
		// listener, which rewrites the preferences and reapplies the pairing between the two
		// boxes.
		if (SpUtil.getInstance(LoginActivity.this).getRemenberPass()) {
			String upwd = SpUtil.getInstance(LoginActivity.this).getPassword();
			mCbSavePassword.setChecked(true);
			// The stored password is not filled in while RegisterFragment.isFromLogintoRegister is
			// set.
			if (!RegisterFragment.isFromLogintoRegister ) {
				mEtPassword.setText(upwd);
			}
			mCbAutoLogin.setChecked(SpUtil.getInstance(LoginActivity.this).getAutoLogin());
		} else {
			mCbSavePassword.setChecked(false);
			mCbAutoLogin.setChecked(SpUtil.getInstance(LoginActivity.this).getAutoLogin());
		}
		// Auto login runs only when it is enabled and the cancel flag is clear; login() clears
		// that flag after a successful manual login. Without a network only a toast is shown and
		// the form stays.
		if ((SpUtil.getInstance(LoginActivity.this).getAutoLogin())&&(!SpUtil.getInstance(LoginActivity.this).getIsClickedCancel())) {
			if (Utils.isNetworkAvailable(LoginActivity.this)) {
				autoLogin();
			} else {
				this.toast(R.string.networkerro);
			}
		}
	}
	
	 @Override  
	 protected void onResume() {  
	      super.onResume();  
	      // An intent delivered through onNewIntent is visible here only because onNewIntent calls
	      // setIntent; otherwise getIntent would still return the launching intent and the
	      // registration extras would be missed.
	      Intent intent=getIntent();  
	      boolean isFromeRegister = intent.getBooleanExtra("isFromeRegister", false);  
	      if(isFromeRegister){  
	    	  mEtUsername.setText(intent.getStringExtra("username"));
	    	  mEtPassword.setText(intent.getStringExtra("password"));
	      }  
	 } 
	 @Override
	protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 setIntent(intent);
	 }

	private void initData() {
		mImsi = Utils.GetIMSI(this);
		mConfigPath = Utils.getConfigPath(this);
	}

	// 设置监听器
	private void setListener() {
		// 忘记密码
		mTvFogotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FogotPassActivity.class);
				// Passes whatever is typed as the user name to the forgot-password screen, even an
				// empty string.
				String name = mEtUsername.getText().toString();
				intent.putExtra("username", name);
				startActivity(intent);
			}
		});

		// 注册
		mTvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});

		// 登录界面是否记住密码
		mCbSavePassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Auto login needs a stored password, so unchecking this box also unchecks
						// auto login, whose listener then clears that preference.
						if (isChecked) {
							SpUtil.getInstance(LoginActivity.this).setRemenberPass(true);
						} else {
							SpUtil.getInstance(LoginActivity.this).setRemenberPass(false);
							mCbAutoLogin.setChecked(false);
						}
					}
				});

		// 登录界面是否自动登录
		mCbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking auto login forces remember-password on, and that box's listener saves
				// the remember-password preference.
				if (isChecked) {
					SpUtil.getInstance(LoginActivity.this).setAutoLogin(true);
					mCbSavePassword.setChecked(true);
				} else {
					SpUtil.getInstance(LoginActivity.this).setAutoLogin(false);
				}

			}
		});

		mTvFreeLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				freeLog();
			}

		});

		mBtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the persisted local flag makes login() require a network and send the
				// credentials to the server; freeLog sets it back to true.
				SpUtil.getInstance(LoginActivity.this).setLocalLogin(false);
				// 获取用户名，密码，发送给数据层处理
				mUsername = mEtUsername.getText().toString();
				mPassword = mEtPassword.getText().toString();
				// 判断用户名，密码是否为空
				if (isEmpty(mUsername)) {
					toast(getString(R.string.input_username));
				} else if (isEmpty(mPassword)) {
					toast(getString(R.string.input_pwd));
				} else {
					User u = new User();
					u.setUsername(mUsername);
					u.setPwd(mPassword);
					u.setImsi(mImsi);
					u.setConfigPath(mConfigPath);
					login(u);
				}
			}
		});

	}

	private void initView() {
		mLlUsername = (LinearLayout) findViewById(R.id.ll_username);
		mLlPassword = (LinearLayout) findViewById(R.id.ll_password);
		mRlContanAll = (RelativeLayout) findViewById(R.id.rl_contain_all);
		mRlTitleLogin = (RelativeLayout) findViewById(R.id.rl_login_title);
		mTvRegister = (TextView) findViewById(R.id.tv_register);
		mTvFogotPwd = (TextView) findViewById(R.id.tv_loss_password);
		mEtUsername = (EditText) findViewById(R.id.et_username_login);
		mEtPassword = (EditText) findViewById(R.id.et_password_login);
		mCbSavePassword = (CheckBox) findViewById(R.id.cb_remember_pass);
		mCbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
		mTvFreeLogin = (TextView) findViewById(R.id.tv_free_log);
		mTvFindPassword = (TextView) findViewById(R.id.tv_loss_password);
		mLlContainCheckBox = (LinearLayout) findViewById(R.id.ll_contain_checkbox);
		mLlContainTextview = (LinearLayout) findViewById(R.id.ll_contain_textview);
		mBtLogin = (Button) findViewById(R.id.bt_login_new);
		
		// Example on a 1920x1080 screen: the form is 864 wide and 540 tall, with margins of 384,
		// 135, 384 and 270.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlContanAll.getLayoutParams();
		params.width = mScreenWidth*9/20;
		params.height = mScreenHeight/2;
		params.setMargins(mScreenWidth/5, mScreenHeight/8, mScreenWidth/5, mScreenHeight/4);
		mRlContanAll.setLayoutParams(params);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mRlTitleLogin.getLayoutParams();
		params2.height = mScreenHeight/20;
		mRlTitleLogin.setLayoutParams(params2);
		// Each row (user name, password, checkboxes, button) is a twelfth of the screen height, 90
		// pixels at 1080.
		ViewGroup.LayoutParams params3 = mLlUsername.getLayoutParams();
		params3.height = mScreenHeight/12;
		mLlUsername.setLayoutParams(params3);
		ViewGroup.LayoutParams params4 = mLlPassword.getLayoutParams();
		params4.height = mScreenHeight/12;
		mLlPassword.setLayoutParams(params4);
		ViewGroup.LayoutParams params5 = mLlContainCheckBox.getLayoutParams();
		params5.height = mScreenHeight/12;
		mLlContainCheckBox.setLayoutParams(params5);
		ViewGroup.LayoutParams params6 = mBtLogin.getLayoutParams();
		params6.height = mScreenHeight/12;
		mBtLogin.setLayoutParams(params6);
		RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) mTvRegister.getLayoutParams();
		// At 1920x1080 these margins are left 1536, top 135, right 184 (a fifth of the width minus
		// 200) and bottom 945.
		params7.setMargins(mScreenWidth*4/5, mScreenHeight/8, mScreenWidth/5-200, mScreenHeight*7/8);
		
	}

	// 退出应用程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is always consumed and passed to exit; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(new LoadListenerImpl(LoginActivity.this, null) {
			});
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 读取锁屏密码设置后重新加载登录界面
	private void showLoginFrag() {
		String passwordProtect = SpUtil.getInstance(this).getPasswordProtect();
		if (passwordProtect != null) {
			setContentView(R.layout.activity_login_new);
		} else {
			setContentView(R.layout.activity_login_new);
		}
	}

	// 登录操作
	public void login(final User u) {
		// 判断是否本地登录，否则检查网络
		final boolean isLocalLogin = SpUtil.getInstance(LoginActivity.this).isLocalLogin();
		// Only a cloud login needs a network; a local login goes ahead offline.
		if (!isLocalLogin && !Utils.isNetworkAvailable(LoginActivity.this)) {
			this.toast(getString(R.string.net_error));
		} else {
			try {
				// The result arrives through the listener callbacks. A UserException is only
				// printed, so the user sees no message in that case.
				userService.userLogin(u, isLocalLogin, new LoadListenerImpl(
						LoginActivity.this) {
					@Override
					public void onSuccess(Object data) {
						super.onSuccess(data);
						LoginActivity.this
								.toast(getString(R.string.login_succeed));
						// 将用户输入的用户名和密码与标识相应登录状态和登录用户存储到sharedpreference中
						SpUtil sp = SpUtil.getInstance(LoginActivity.this);
						// A cloud login stores the credentials used by autoLogin and the user name
						// used to fill the form next time. A local login stores only the
						// "nologinuser" marker and leaves the saved cloud credentials as they
						// were.
						if (!isLocalLogin) {
							Constants.isPcNeedStop = true;
							Constants.GetAlarmInfo = true;
							//开启服务（GetPushAlarmService），实时监测警报消息。
							Intent startGetPushAlarmInfoService = new Intent(
									LoginActivity.this,
									GetPushAlarmService.class);
							startService(startGetPushAlarmInfoService);
							startService(new Intent(LoginActivity.this,LoadDeviceService.class));
							sp.setUserName(u.getUsername());
							sp.setPassword(u.getPwd());
							sp.setLocalUserName(u.getUsername());
						} else {
							sp.setUserName("nologinuser");
						}
						// onCreate reads the cancel flag alongside the auto-login preference.
						sp.setIsLogin(true);
						// A login by hand ends the logged-out state, so auto login applies again.
						sp.setIsClickedCancel(false);
						startActivity(new Intent(LoginActivity.this,
								MainActivity.class));
						LoginActivity.this.finish();
					}

					@Override
					public void onFail(Object result) {
						// The failure result is treated as a message string and shown as is.
						String msg = (String) result;
						LoginActivity.this.toast(msg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				}, LoginActivity.this);
			} catch (UserException e) {
				e.printStackTrace();
			}
		}
	}

	// 自由通道登录（本地登录，不需要服务器认证）
	private void freeLog() {
		// Set before login() so the network check is skipped and userLogin receives true; the flag
		// is persisted, so a later autoLogin also runs as a local login.
		SpUtil.getInstance(LoginActivity.this).setLocalLogin(true);
		User u = new User();
		mUsername = "nologinuser";
		mPassword = "nologinuser";
		u.setUsername(mUsername);
		u.setPwd(mPassword);
		u.setImsi(mImsi);
		u.setConfigPath(mConfigPath);
		login(u);
	}
	// 自动登录
	private void autoLogin() {
		User u = new User();
		// The saved cloud user name and password are used, not the text fields; after a free login
		// the stored user name is "nologinuser", but the saved cloud user name is still the last
		// cloud one.
		u.setUsername(SpUtil.getInstance(LoginActivity.this).getLocalUserName());
		u.setPwd(SpUtil.getInstance(LoginActivity.this).getPassword());
		u.setImsi(Utils.GetIMSI(getApplicationContext()));
		u.setConfigPath(Utils.getConfigPath(getApplicationContext()));
		// The local flag left by the last login decides whether this auto login goes to the server
		// or stays local.
		final boolean isLocalLogin = SpUtil.getInstance(getApplicationContext()).isLocalLogin();
		// The flags are set before the login call, whereas login() sets them in onSuccess.
		if(!isLocalLogin){ 
			Constants.GetAlarmInfo = true;
			// Lets the push service started below run, as after a login by hand.
			Constants.isPcNeedStop = true;
		}
		try {
			UserHelper.getInstance().userLogin(u, isLocalLogin, new LoadListenerImpl(LoginActivity.this) {
				@Override
				public void onSuccess(Object data) {
					super.onSuccess(data);
					LoginActivity.this.toast(getString(R.string.login_succeed));
					SpUtil.getInstance(LoginActivity.this).setIsLogin(true);
					// As after a login by hand, the services run for a cloud login only.
					if (!isLocalLogin) {
						startService(new Intent(getApplicationContext(),
								LoadDeviceService.class));
						//开启服务（GetPushAlarmService），实时监测警报消息。
						Intent startGetPushAlarmInfoService = new Intent(LoginActivity.this,GetPushAlarmService.class);
						startService(startGetPushAlarmInfoService);
					}
					// Result code 100 with "islogin" reaches a caller that started this activity
					// for a result; manual and free logins set no result.
					Intent result = new Intent();
                    result.putExtra("islogin", true);
                    setResult(100, result);
					startActivity(new Intent(LoginActivity.this,MainActivity.class));
					LoginActivity.this.finish();
				}
				@Override
				public void onFail(Object result) {
					// Unlike login(), the superclass handling runs before the message is shown.
					super.onFail(result);
					String msg = (String) result;
					LoginActivity.this.toast(msg);
				}
				@Override
				public void onStart() {
					super.onStart();
				}
			}, LoginActivity.this);
		} catch (UserException e) {
			e.printStackTrace();
		}
	}

}
