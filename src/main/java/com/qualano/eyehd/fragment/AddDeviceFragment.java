/*
 * Drives a form that adds a device, shows an existing one read-only and saves edits to it, moving
 * between the EditMode values through the title's right icon. onCreateView loads the option arrays
 * and views, binds listeners, shows the rows for the chosen type and registers a scan-result
 * receiver, which onDestroyView unregisters. Picker dialogs write index fields that setView,
 * addP2P, addIP and modifyDevice all read; the preview and playback choices are packed into one
 * stream code from 0 to 5. Adds and edits go through DeviceHelper, and their success callbacks
 * switch to read-only and ask the host, which must implement onDevMgrListLoadListener, to refresh
 * its list.
 */
package com.qualano.eyehd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.adapter.AddDevDialogAdapter;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.exception.DeviceException;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.LogUtils;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备配置
 */
public class AddDeviceFragment extends BaseFrg
        implements OnClickListener
{

    /**
     * Root of the inflated layout; getData finds every child view through it, so it must be set
     * before getData runs.
     */
    private View mView;
    private TextView mTvDevType, mTvChanelNum, mTvReal, mTvPlayback;
    private EditText mEtName, mEtServerAddress, mEtServerPort, mEtSerial, mEtUname, mEtPwd;

    /**
     * Option labels loaded from resources in getData; the selection indices below point into these
     * arrays, and showDialog lists them.
     */
    private String[] devType;
    private String[] chanelNum;
    private String[] maliu;
    private String[] maliu_playback;
    /**
     * Index into devType, compared with mTypeP2P (0) and mTypeIP (1) to choose which connection
     * rows are shown and which fields are validated.
     */
    private int selectedType = 0;
    /**
     * Index into chanelNum, used when the stored channel count is one of the values sureChannels
     * maps; starts at 2.
     */
    private int selectedChanelNum = 2;
    /**
     * Holds, as text, a channel count that sureChannels cannot map to an index; when non-empty,
     * setView shows it instead of chanelNum[selectedChanelNum].
     */
    private String selectedChanelStr;
    /**
     * Stored stream code 0..5 read from a loaded device; setView splits it, so the default 2
     * becomes preview index 1 and playback index 0.
     */
    private int selectedRealAll = 2;
    /**
     * Picker indices that addIP, addP2P and modifyDevice pack back into one code as preview * 2 +
     * playback.
     */
    private int selectPreviewStreamType = 1;
    private int selectPlaybackStreamType = 1;

    private boolean isAllWrited = false;
    private Dialog alertDialog;
    /**
     * Current EditMode; setMode changes it and the right-icon branch of onClick reads it, so a
     * fresh screen starts in add mode.
     */
    private EditMode mode = EditMode.EDIT;


    private Button mBtPreview;
    private ScrollView mScrollView;
    private List<Device> mDevlist = new ArrayList<Device>();
    /**
     * Device shown or edited. It is null while adding until the add callback returns one, and
     * showDetaill replaces it with a "selectDev" argument when one is present.
     */
    private Device mDevice;
    private TextView mTvTypeRight;
    /**
     * Display size read in getData and used only to size the preview button.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    private MainActivity activity;
    /**
     * Values of selectedType: 0 selects the serial-number rows and 1 the address and port rows.
     */
    private int mTypeP2P = 0;
    private int mTypeIP = 1;
    /**
     * Picker field whose dialog is open; onClick sets it before showDialog so the item listener in
     * setDialogList knows which selection field to update.
     */
    private TextView mCurrentTv;
    private TextView mTvServerAddr;
    private TextView mTvServerPort;
    private TextView mTvSerial;
    private TextView mTvSerial_div;
    private TextView mTvServerAddr_div;
    private TextView mTvServerPort_div;
    /**
     * Receives scan results; created and registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver mBarCodeBroadcastReceiver;
    /**
     * Host callbacks, assigned in onAttach; used to delete the list entry and to refresh the list
     * after an add or a modify.
     */
    private onDevMgrListLoadListener mCallback;

    /**
     * Name the device was last loaded or saved under. modifyDevice compares the edited name with
     * it to decide whether to run the duplicate check, and removes it from the shared name list
     * after saving.
     */
    String lastName;

    /**
     * Order matters here. getData fills the arrays and view fields and may start a detail fetch.
     * initView then binds clicks and runs setView, which indexes those arrays. The receiver is
     * registered last, so onDestroyView always has one to unregister.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent container, so the root's layout parameters are not resolved
        // against one.
        mView = inflater.inflate(R.layout.fragment_adddev, null);
        initAppTitle(mView, getString(R.string.add_dev), 13);
        // The cast throws ClassCastException if the host is not MainActivity; toPreview relies on
        // this reference.
        activity = (MainActivity) getActivity();
        getData();
        initView();
        registerBarCodeReceiver();
        return mView;
    }

    /**
     * Listens for the single scan-result action; BarCodeBroadcastReceiver copies the result into
     * the serial field.
     */
    private void registerBarCodeReceiver()
    {
        mBarCodeBroadcastReceiver = new BarCodeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.zxing.activity.ACTION_SCAN_RESULT");
        // RECEIVER_NOT_EXPORTED exists from API 33, so it is passed only there; it keeps
        // broadcasts sent by other apps from reaching this receiver. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            getActivity().registerReceiver(mBarCodeBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            getActivity().registerReceiver(mBarCodeBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        //  注销二维码扫描广播
        unregisterBarCodeReceiver();
    }

    /**
     * Must pair with registerBarCodeReceiver, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private void unregisterBarCodeReceiver()
    {
        getActivity().unregisterReceiver(mBarCodeBroadcastReceiver);
    }

    /**
     * 获取数据
     */
    private void getData()
    {
        // Besides loading the option arrays, this finds every form view, sets the default name and
        // user name, and sizes the preview button. When the screen opens with a "device" argument,
        // it also switches to the existing-device layout and starts loading that device's details.
        devType = getResources().getStringArray(R.array.devType);
        chanelNum = getResources().getStringArray(R.array.chanelNum);
        maliu = getResources().getStringArray(R.array.maliu);
        maliu_playback = getResources().getStringArray(R.array.maliu_playback);

        mTvDevType = (TextView) mView.findViewById(R.id.et_devtype);
        mTvChanelNum = (TextView) mView.findViewById(R.id.et_chanel);
        mTvReal = (TextView) mView.findViewById(R.id.et_real);
        mTvPlayback = (TextView) mView.findViewById(R.id.et_playback);
        mTvTypeRight = (TextView) mView.findViewById(R.id.tv_devtype);

        mTvServerAddr = (TextView) mView.findViewById(R.id.tv_server_address);
        mTvServerPort = (TextView) mView.findViewById(R.id.tv_server_port);
        mTvSerial = (TextView) mView.findViewById(R.id.tv_serial);
        mTvSerial_div = (TextView) mView.findViewById(R.id.tv_serial_div);
        mTvServerAddr_div = (TextView) mView.findViewById(R.id.tv_server_address_div);
        mTvServerPort_div = (TextView) mView.findViewById(R.id.tv_server_port_div);

        mEtName = (EditText) mView.findViewById(R.id.et_name);
        // Default name for a new device; the loaded name overwrites it when a "device" argument is
        // present.
        mEtName.setText("Demo 01");
        mEtServerAddress = (EditText) mView.findViewById(R.id.et_server_address);
        mEtServerPort = (EditText) mView.findViewById(R.id.et_server_port);
        mEtSerial = (EditText) mView.findViewById(R.id.et_serial);
        mScrollView = (ScrollView) mView.findViewById(R.id.sv);


        // 二维码点击侦听
        mEtSerial.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Set on every touch of the field, before the action and icon checks.
                DeviceManagementFragment.isToCapture = true;
                // Index of the right drawable in the left, top, right, bottom array returned by
                // getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // The icon is present only after setEnable gives the serial field its code
                    // icon; once setDisAbled clears it, touches fall through to normal editing.
                    if (mEtSerial.getCompoundDrawables()[DRAWABLE_RIGHT] != null)
                    {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        Rect bounds = mEtSerial.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds();
                        int boundsHeight = bounds.height();
                        // Hit test for the right icon: x must lie between the start of the right
                        // padding and the inner padding edge, and y within a band of the icon's
                        // height centred vertically. For width 600, total right padding 80 and
                        // padding 16, x must be strictly between 520 and 584; for height 100 and
                        // icon height 40, y must be strictly between 30 and 70.
                        int topY = (mEtSerial.getHeight() - boundsHeight) / 2;
                        boolean isInnerWidth = x > mEtSerial.getWidth() - mEtSerial.getTotalPaddingRight() && x < (mEtSerial.getWidth() - mEtSerial.getPaddingRight());
                        boolean isInnerHeight = y > topY && y < (topY + boundsHeight);
                        if (isInnerWidth && isInnerHeight)
                        {
                            Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                            startActivity(openCameraIntent);
                            // Returning true consumes the down event, so the EditText does not
                            // handle this tap itself.
                            return true;
                        }
                    }
                }
                // Other touches are left to the EditText, so normal editing still works.
                return false;
            }
        });

        mEtUname = (EditText) mView.findViewById(R.id.et_uname);
        // Default user name shown for a new device.
        mEtUname.setText("admin");
        mEtPwd = (EditText) mView.findViewById(R.id.et_pwd);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        mBtPreview = (Button) mView.findViewById(R.id.to_preview_devlist);
        mBtPreview.setOnClickListener(this);
        ViewGroup.LayoutParams lp = mBtPreview.getLayoutParams();
        // The button is a quarter of the screen wide and an eighteenth of it tall: on a 1080 x
        // 1920 display that is 270 x 106 pixels, with integer division dropping the fraction.
        lp.width = mScreenWidth / 4;
        lp.height = mScreenHeight / 18;
        mBtPreview.setLayoutParams(lp);

        // 设置密码输入
        mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 设备列表点击过来的添加设备
        final Bundle bundle = getArguments();
        if (null != bundle)
        {
            // A "device" argument means the screen was opened from the device list;
            // "dev_list_index" must come with it because it is unboxed straight to int.
            if (bundle.get("device") != null)
            {
                // 设备列表传过来的
                final int devListIndex = (Integer) bundle.get("dev_list_index");
                mDevice = (Device) bundle.get("device");
                if (mDevice != null)
                {
                    // 获取设备详细信息
                    getDeviceAllInfos();

                    initAppTitle(mView, getString(R.string.info_dev), 16);

                    lastName = mDevice.getDevicename();
                    setText(mEtName, lastName);

                    // The form stays hidden until getDeviceAllInfos reports success or failure;
                    // both outcomes make it visible again.
                    mScrollView.setVisibility(View.GONE);
                    LogUtils.i("add selectedType=" + selectedType);

                    tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
                    tvTitle.setText(lastName);
                    tvTitle.setVisibility(View.VISIBLE);

                    // The delete icon is shown only for an existing device, and it passes the list
                    // index to the host's onDeleteDevListItem.
                    ivDelete = (ImageView) mView.findViewById(R.id.iv_delete);
                    ivDelete.setVisibility(View.VISIBLE);
                    ivDelete.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            mCallback.onDeleteDevListItem(devListIndex);
                        }
                    });
                }
            }
        }

    }

    /**
     * 获取设备详细信息
     */
    public void getDeviceAllInfos()
    {
        // Fetches the full record for mDevice, whose fields the callback then reads. On success it
        // fills the form, derives the selection indices and switches to read-only, and setView
        // then repaints using those indices.
        DeviceHelper.getInstance().getDeviceAllInfo(mDevice, false, new LoadListenerImpl(getActivity())
        {
            @Override
            public void onSuccess(Object result)
            {
                super.onSuccess(result);
                mBtPreview.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
                setText(mEtUname, mDevice.username);
                setText(mEtPwd, mDevice.pwd);
                // linktype 1 shows the device's own address and port; linktype 0 shows the
                // app-wide server values from Constants instead.
                if (mDevice.linktype == 1)
                {
                    setText(mEtServerAddress, mDevice.address);
                    setText(mEtServerPort, mDevice.port + "");
                }
                else if (mDevice.linktype == 0)
                {
                    setText(mEtServerAddress, Constants.server);
                    setText(mEtServerPort, Constants.port + "");
                }
                setText(mEtSerial, mDevice.serial);
                // These three assignments must come before setView, which reads selectedRealAll,
                // the channel fields and selectedType.
                selectedRealAll = mDevice.streamAll;
                sureChannels(mDevice.getChannels());
                sureConType(mDevice.linktype);
                LogUtils.i("linktype=" + mDevice.linktype + "selectedType=" + selectedType);
                // Read-only mode disables every field and strips its icon; setView then shows the
                // right rows for the loaded type.
                setMode(EditMode.READONLY);
                LogUtils.i("selectedType=" + selectedType);

                setView();
            }

            @Override
            public void onFail()
            {
                super.onFail();
                LogUtils.i("onFail");
                // On failure the form is shown again with whatever it already held, and the mode
                // is left as it was.
                toast(R.string.networkerro);
                mScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Repaints the pickers and the visible rows from the current selection fields without changing
     * the mode.
     */
    private void setView()
    {
        // selectedType must be a valid index into devType.
        mTvDevType.setText(devType[selectedType]);
        // A channel count that sureChannels could not map takes priority over the indexed label.
        if (!TextUtils.isEmpty(selectedChanelStr))
        {
            mTvChanelNum.setText(selectedChanelStr);
        }
        else
        {
            mTvChanelNum.setText(chanelNum[selectedChanelNum]);
        }
        // Splits the stream code into preview index code / 2 and playback index code % 2; for
        // example, 5 gives preview 2 and playback 1. Codes outside 0..5 leave both indices as they
        // were.
        switch (selectedRealAll)
        {
            case 0:
                selectPreviewStreamType = 0;
                selectPlaybackStreamType = 0;
                break;
            case 1:
                selectPreviewStreamType = 0;
                selectPlaybackStreamType = 1;
                break;
            case 2:
                selectPreviewStreamType = 1;
                selectPlaybackStreamType = 0;
                break;
            case 3:
                selectPreviewStreamType = 1;
                selectPlaybackStreamType = 1;
                break;
            case 4:
                selectPreviewStreamType = 2;
                selectPlaybackStreamType = 0;
                break;
            case 5:
                selectPreviewStreamType = 2;
                selectPlaybackStreamType = 1;
                break;
        }
        mTvReal.setText(maliu[selectPreviewStreamType]);
        mTvPlayback.setText(maliu_playback[selectPlaybackStreamType]);

        // Any other selectedType value leaves the row visibility unchanged.
        if (selectedType == mTypeP2P)
        {
            // P2P
            showDetaill(mTypeP2P);
        }
        else if (selectedType == mTypeIP)
        {
            showDetaill(mTypeIP);
        }
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    public void setMode(EditMode mode)
    {
        // Sets the title's right icon and the field editability for each mode. EDIT only swaps the
        // icon and hides the preview button, so fields keep whatever state they had. READONLY
        // disables all ten inputs. MODIFY re-enables only the fields that apply to the current
        // selectedType.
        this.mode = mode;
        switch (mode)
        {
            case EDIT:
                // 添加设备编辑模式
                ivRight.setImageResource(R.drawable.selector_devadd_save);
                mBtPreview.setVisibility(View.GONE);
                break;
            case READONLY:
                // 修改、查看设备编辑模式
                ivRight.setImageResource(R.drawable.selector_file_edit);
                mBtPreview.setVisibility(View.VISIBLE);
                setDisAbled(mTvDevType);
                setDisAbled(mEtName);
                setDisAbled(mEtServerAddress);
                setDisAbled(mEtServerPort);
                setDisAbled(mEtSerial);
                setDisAbled(mEtUname);
                setDisAbled(mEtPwd);
                setDisAbled(mTvChanelNum);
                setDisAbled(mTvReal);
                setDisAbled(mTvPlayback);
                break;
            case MODIFY:
                // 修改设备
                initAppTitle(mView, getString(R.string.modify_dev), 18);
                mBtPreview.setVisibility(View.GONE);
                ivRight.setImageResource(R.drawable.selector_devadd_save);
                setEnable(mEtName, R.drawable.deviceadd_btn_clear_n);

                // Only the connection fields of the current type become editable; the other type's
                // fields stay disabled.
                if (selectedType == mTypeP2P)
                {
                    setEnable(mEtSerial, R.drawable.deviceadd_btn_clear_n);
                }
                else if (selectedType == mTypeIP)
                {
                    setEnable(mEtServerAddress, R.drawable.deviceadd_btn_clear_n);
                    setEnable(mEtServerPort, R.drawable.deviceadd_btn_clear_n);
                }

                setEnable(mEtUname, R.drawable.deviceadd_btn_clear_n);
                setEnable(mEtPwd, R.drawable.deviceadd_btn_clear_n);
                // The channel count is editable only when no device object exists yet.
                if (mDevice == null)
                {
                    setEnable(mTvChanelNum, R.drawable.icon_arrowlistright);
                }
                setEnable(mTvReal, R.drawable.icon_arrowlistright);
                setEnable(mTvPlayback, R.drawable.icon_arrowlistright);
                break;
        }
    }

    /**
     * Used when P2P is chosen, so the address and port fields, which the P2P path does not read,
     * cannot be edited.
     */
    public void disAbleServerAndPort()
    {
        setDisAbled(mEtServerAddress);
        setDisAbled(mEtServerPort);
    }

    /**
     * Disables the view and removes its right icon, which also turns off the scan hit area of the
     * serial field.
     */
    public void setDisAbled(TextView tv)
    {
        tv.setEnabled(false);
        drawRight(tv, null);
    }

    /**
     * The serial field always gets the scan icon, whatever id is passed, because its touch
     * listener opens the scanner only when a right icon is present.
     */
    public void setEnable(TextView tv, int id)
    {
        tv.setEnabled(true);
        if (tv == mEtSerial)
        {
            drawRight(tv, getRightDrawable(R.drawable.deviceadd_btn_code_n));
        }
        else
        {
            drawRight(tv, getRightDrawable(id));
        }
    }

    /**
     * 更改tv右侧的图标
     *
     * @param tv
     * @param right
     */
    public void drawRight(TextView tv, Drawable right)
    {
        // Replaces only the right drawable and keeps the other three. setCompoundDrawables draws
        // each drawable using its existing bounds, so a non-null drawable must come from
        // getRightDrawable or otherwise have its bounds set.
        tv.setCompoundDrawables(tv.getCompoundDrawables()[0],
                tv.getCompoundDrawables()[1],
                right,
                tv.getCompoundDrawables()[3]);
    }

    /**
     * Sets the bounds to the intrinsic size, which setCompoundDrawables needs; without bounds the
     * drawable would have zero size.
     */
    public Drawable getRightDrawable(int id)
    {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());// 按图片原始宽高设置drawable大小
        return drawable;
    }

    private void sureMaliu(int real)
    {
        if (real > 1)
        {
            real = 1;
        }
        mTvReal.setText(maliu[real]);
        mTvPlayback.setText(maliu_playback[real]);
    }

    /**
     * The stored link type is used directly as the devType index, so linktype 0 maps to mTypeP2P
     * and 1 to mTypeIP.
     */
    private void sureConType(int linktype)
    {
        selectedType = linktype;
    }

    /**
     * Maps a stored channel count to a chanelNum index: 0 and 1 give 0, and 4, 8, 16, 32 and 64
     * give 1 to 5. Any other count, such as 24, is kept as the text "24" in selectedChanelStr and
     * leaves selectedChanelNum unchanged.
     */
    private void sureChannels(int channels)
    {
        LogUtils.i("channels=" + channels);
        switch (channels)
        {
            case 0:
                selectedChanelNum = 0;
                break;
            case 1:
                selectedChanelNum = 0;
                break;
            case 4:
                selectedChanelNum = 1;
                break;
            case 8:
                selectedChanelNum = 2;
                break;
            case 16:
                selectedChanelNum = 3;
                break;
            case 32:
                selectedChanelNum = 4;
                break;
            case 64:
                selectedChanelNum = 5;
                break;
            default:
                selectedChanelStr = channels + "";
                break;
        }
    }

    /**
     * A "selectDev" argument forces the IP type before setView runs. setView's showDetaill call
     * then copies that device's address, port, user name and channel count into the form, unless
     * mDevice already holds a domain address.
     */
    private void initView()
    {
        ivRight.setOnClickListener(this);
        mTvDevType.setOnClickListener(this);
        mTvChanelNum.setOnClickListener(this);
        mTvReal.setOnClickListener(this);
        mTvPlayback.setOnClickListener(this);

        final Bundle bundle = getArguments();
        if (null != bundle)
        {
            if (bundle.get("selectDev") != null)
            {
                selectedType = mTypeIP;
            }
        }
        setView();
    }

    /**
     * Picker clicks open a selection dialog, the preview button starts a preview, and the right
     * title icon moves the add, view and modify flow forward according to mode.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.et_devtype:
                mCurrentTv = mTvDevType;
                showDialog(getString(R.string.dev_type), devType, selectedType);
                break;
            case R.id.et_chanel:
                mCurrentTv = mTvChanelNum;
                showDialog(getString(R.string.chanel_num), chanelNum, selectedChanelNum);
                break;
            case R.id.et_real:
                mCurrentTv = mTvReal;
                showDialog(getString(R.string.real_preview_menu), maliu, selectPreviewStreamType);
                break;
            case R.id.et_playback:
                mCurrentTv = mTvPlayback;
                showDialog(getString(R.string.playback_menu), maliu_playback, selectPlaybackStreamType);
                break;
            case R.id.to_preview_devlist:
                // 点击预览
                if (mDevice == null)
                {
                    // Without a device object, for example when the add callback returned null,
                    // the list is reloaded and the first device whose name equals the name field
                    // is used.
                    DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), false, new LoadListenerImpl()
                    {
                        @Override
                        public void onFail()
                        {
                            super.onFail();

                        }

                        @Override
                        public void onSuccess(Object result)
                        {
                            super.onSuccess(result);
                            List<Device> devList = (List<Device>) result;

                            String devName = getText(mEtName);
                            for (Device device : devList)
                            {
                                if (device.getDevicename().equals(devName))
                                {
                                    mDevice = device;
                                    break;
                                }
                            }
                            finishAndPreview();
                        }
                    });
                }
                else
                {
                    finishAndPreview();
                }
                break;
            case R.id.iv_right:
                // 添加设备相关操作
                if (mode == EditMode.EDIT)
                {
                    // 保存设备
                    if (selectedType == mTypeP2P)
                    {
                        // Add-mode checks for P2P: name, serial and user name must be non-empty;
                        // the password may be empty.
                        if (isEmpty(mEtName))
                        {
                            toast(getString(R.string.input_device_name));
                            return;
                        }
                        if (isEmpty(mEtSerial))
                        {
                            toast(getString(R.string.input_serial));
                            return;
                        }
                        if (isEmpty(mEtUname))
                        {
                            toast(getString(R.string.input_username));
                            return;
                        }
                        addP2P();
                    }
                    else if (selectedType == mTypeIP)
                    {
                        // Add-mode checks for IP: name, address, port and user name must be
                        // non-empty, and the address must then match the IPv4 pattern or the
                        // host-name pattern.
                        if (isEmpty(mEtName))
                        {
                            toast(getString(R.string.input_device_name));
                            return;
                        }
                        if (isEmpty(mEtServerAddress) && selectedType == mTypeIP)
                        {
                            toast(getString(R.string.input_service_address));
                            return;
                        }
                        if (isEmpty(mEtServerPort))
                        {
                            toast(getString(R.string.input_service_port));
                            return;
                        }
                        if (isEmpty(mEtUname))
                        {
                            toast(getString(R.string.input_username));
                            return;
                        }
                        String address = getText(mEtServerAddress);
                        if (!isIPAdress(address) && !isDDNSAdress(address))
                        {
                            toast(getString(R.string.IP_DNSS_address_error));
                        }
                        else
                        {
                            addIP();
                        }
                    }
                }
                else if (mode == EditMode.READONLY)
                {
                    // 修改设备
                    setMode(EditMode.MODIFY);
                }
                else if (mode == EditMode.MODIFY)
                {
                    // 保存修改
                    if (selectedType == mTypeP2P)
                    {
                        // Modify mode repeats the add-mode checks so a message appears before
                        // modifyDevice runs; modifyDevice checks the same fields again.
                        if (isEmpty(mEtName))
                        {
                            toast(getString(R.string.input_device_name));
                            return;
                        }
                        if (isEmpty(mEtSerial))
                        {
                            toast(getString(R.string.input_serial));
                            return;
                        }
                        if (isEmpty(mEtUname))
                        {
                            toast(getString(R.string.input_username));
                            return;
                        }
                    }
                    else if (selectedType == mTypeIP)
                    {
                        if (isEmpty(mEtName))
                        {
                            toast(getString(R.string.input_device_name));
                            return;
                        }
                        if (isEmpty(mEtServerAddress) && selectedType == mTypeIP)
                        {
                            toast(getString(R.string.input_service_address));
                            return;
                        }
                        if (isEmpty(mEtServerPort))
                        {
                            toast(getString(R.string.input_service_port));
                            return;
                        }
                        if (isEmpty(mEtUname))
                        {
                            toast(getString(R.string.input_username));
                            return;
                        }
                        String address = getText(mEtServerAddress);
                        if (!isIPAdress(address) && !isDDNSAdress(address))
                        {
                            toast(getString(R.string.IP_DNSS_address_error));
                            return;
                        }
                    }
                    // Reached for any selectedType once its checks pass.
                    modifyDevice();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Before previewing, derives the preview stream from the stored code as code / 2, so codes 2
     * and 3 both give 1; a code outside 0..5 keeps the device's existing preview stream.
     */
    private void finishAndPreview()
    {
        // 传递配置的最大码流给预览页面
        switch (mDevice.getStreamAll())
        {
            case 0:
                mDevice.setPreviewStream(0);
                break;
            case 1:
                mDevice.setPreviewStream(0);
                break;
            case 2:
                mDevice.setPreviewStream(1);
                break;
            case 3:
                mDevice.setPreviewStream(1);
                break;
            case 4:
                mDevice.setPreviewStream(2);
                break;
            case 5:
                mDevice.setPreviewStream(2);
                break;
        }
        // 跳转到预览界面
        toPreview(mDevice);
    }

    /**
     * 跳转到预览界面
     *
     * @param device
     */
    private void toPreview(Device device)
    {
        // Falls back to the current host when the field is null, because switchPreviewFragment is
        // called on it below.
        if (activity == null)
        {
            activity = (MainActivity) getActivity();
        }

        // 获取通道
        ArrayList<Device> deviceList = null;
        try
        {
            // The channel list is taken from the return value; a DeviceException ends the preview.
            deviceList = DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl());
        }
        catch (DeviceException e)
        {
            // Without a channel list there is nothing to preview.
            e.printStackTrace();
            return;
        }
        // 最多预览64个通道
        ArrayList<Device> devList = new ArrayList<Device>();
        // At most 64 channels are passed on: a list of 100 keeps entries 0 to 63 and shows a
        // toast, while a list of 64 or fewer is passed as the same object.
        if (deviceList.size() > 64)
        {
            for (int i = 0; i < 64; i++)
            {
                devList.add(deviceList.get(i));
            }
            Toast.makeText(getActivity(), getString(R.string.max_preview_channel_num), Toast.LENGTH_SHORT).show();
        }
        else
        {
            devList = deviceList;
        }
        BaseFrg frg = new PreviewFragment();

        // The preview screen receives its channels through these static Constants fields rather
        // than fragment arguments, so they must be set before the switch.
        Constants.toPreviewDeviceList = devList;
        Constants.isFromAlarmOrDeviceBrg = true;
        activity.switchPreviewFragment(frg);
    }

    /**
     * 修改设备
     */
    private void modifyDevice()
    {
        // Copies the form into mDevice, creating one if needed, then validates by type and checks
        // for a duplicate name only when the name changed, before saving through DeviceHelper. The
        // name, credentials and stream code are written before validation, so a failed check still
        // leaves them changed in mDevice.
        final int type = selectedType;
        final String newName = getText(mEtName);
        if (mDevice == null) mDevice = new Device();
        mDevice.setDevicename(newName);
        LogUtils.i("device.devicename=" + mDevice.devicename);
        mDevice.username = getText(mEtUname);
        mDevice.pwd = getText(mEtPwd);
        // Packs the two picker indices into the stream code preview * 2 + playback; for example,
        // preview 1 with playback 1 gives 3. A pair outside these six leaves streamAll as it was.
        if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 0)
        {
            mDevice.streamAll = 0;
        }
        else if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 1)
        {
            mDevice.streamAll = 1;
        }
        else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 0)
        {
            mDevice.streamAll = 2;
        }
        else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 1)
        {
            mDevice.streamAll = 3;
        }
        else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 0)
        {
            mDevice.streamAll = 4;
        }
        else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 1)
        {
            mDevice.streamAll = 5;
        }
        LogUtils.i("selectedReal=" + selectedRealAll);
        if (type == mTypeP2P)
        {
            if (isEmpty(mEtName))
            {
                toast(getString(R.string.input_device_name));
                return;
            }
            if (isEmpty(mEtSerial))
            {
                toast(getString(R.string.input_serial));
                return;
            }
            if (isEmpty(mEtUname))
            {
                toast(getString(R.string.input_username));
                return;
            }
            // For P2P only the serial is copied; the address and port are left untouched.
            mDevice.serial = getText(mEtSerial);
        }
        else if (type == mTypeIP)
        {
            if (isEmpty(mEtName))
            {
                toast(getString(R.string.input_device_name));
                return;
            }
            if (isEmpty(mEtServerAddress))
            {
                toast(getString(R.string.input_service_address));
                return;
            }
            if (isEmpty(mEtServerPort))
            {
                toast(getString(R.string.input_service_port));
                return;
            }
            if (isEmpty(mEtUname))
            {
                toast(getString(R.string.input_username));
                return;
            }
            String address = getText(mEtServerAddress);
            if (!isIPAdress(address) && !isDDNSAdress(address))
            {
                toast(getString(R.string.IP_DNSS_address_error));
                return;
            }

            mDevice.address = getText(mEtServerAddress);
            try
            {
                // A port that does not parse ends the save with the port prompt. The name,
                // credentials and stream code are already written into mDevice by this point.
                mDevice.port = Integer.parseInt(getText(mEtServerPort));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                toast(getString(R.string.input_service_port));
                return;
            }
        }

        // 名称改变时检查是否重名
        if (!lastName.equals(newName) && isExistSameDeviceName(newName))
        {
            // lastName must be non-null at the check above; it is set when the screen opens with a
            // device or after a successful add. An unchanged name skips the check, so saving a
            // device does not collide with its own name.
            return;
        }


        // The extra argument is selectedType + 1, so P2P sends 1 and IP sends 2, whereas addP2P
        // and addIP pass 0 and 1.
        DeviceHelper.getInstance().modifyDevice(mDevice, new LoadListenerImpl(getActivity())
        {
            @Override
            public void onSuccess(Object result)
            {
                super.onSuccess(result);
                toast(getString(R.string.modify_success));
                // On success the record is also stored locally, the old name is removed from the
                // shared name list before lastName moves to the new name, and the screen returns
                // to read-only.
                DbService.getInstance(getActivity()).addDeviceAll(mDevice);

                // Must run before lastName is reassigned, because removeFristLastName matches
                // against the field.
                removeFristLastName(lastName);
                lastName = newName;

                setMode(EditMode.READONLY);
                mCallback.onDevListRefresh(false);
                tvTitle.setText(lastName);
            }

            @Override
            public void onFail()
            {
                super.onFail();
                toast(getString(R.string.modify_fail));
            }
        }, type + 1, getActivity());
    }

    /**
     * Removes entries equal to the lastName field from the name list shared with
     * DevManagerLeftFrg, changing that list in place.
     */
    private void removeFristLastName(String name)
    {
        List<String> list = DevManagerLeftFrg.deviceNameList;
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).equals(lastName))
            {
                list.remove(i);
            }
        }
    }

    /**
     * Checks the shared name list only when the fragment has arguments; with no arguments it
     * always returns false. Shows a toast when the name is taken.
     */
    private boolean isExistSameDeviceName(String name)
    {
        if (getArguments() != null)
        {
            List<String> list = DevManagerLeftFrg.deviceNameList;
            if (list.contains(name))
            {
                toast(R.string.devicename_already_exist);
                return true;
            }
        }
        return false;
    }


    /**
     * Builds a new IP device from the form and adds it through DeviceHelper; the name must not
     * already be in the shared list, and the port must parse as an int.
     */
    private void addIP()
    {
        final String name = getText(mEtName);
        if (isExistSameDeviceName(name))
        {
            return;
        }
        String serverAddr = getText(mEtServerAddress);
        String text = getText(mEtServerPort);
        int port = 0;
        try
        {
            // If the port text is not a number, the add is abandoned with the port prompt.
            port = Integer.parseInt(text);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            toast(getString(R.string.input_service_port));
            return;
        }

        String uname = getText(mEtUname);
        String pwd = getText(mEtPwd);
        // The chosen chanelNum label is parsed as the channel count, so every entry of that array
        // must be numeric text.
        String chanels = chanelNum[selectedChanelNum];
        // Uses the same stream code packing as modifyDevice: preview 2 with playback 0 gives 4,
        // and an unmatched pair keeps 0.
        int real = 0;
        if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 0)
        {
            real = 0;
        }
        else if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 1)
        {
            real = 1;
        }
        else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 0)
        {
            real = 2;
        }
        else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 1)
        {
            real = 3;
        }
        else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 0)
        {
            real = 4;
        }
        else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 1)
        {
            real = 5;
        }

        Device bean = new Device(false, null,
                name, serverAddr,
                port, 1009,
                Integer.parseInt(chanels),
                uname, pwd, real);
        DeviceHelper.getInstance().addDevice(bean, new LoadListenerImpl(getActivity())
        {
            @Override
            public void onSuccess(Object result)
            {
                super.onSuccess(result);
                // 获取新增设备对象
                if (result != null)
                {
                    // The returned device replaces mDevice so a later preview or modify acts on
                    // the saved record; a null result leaves mDevice as it was.
                    mDevice = (Device) result;
                }
                toast(R.string.add_succeed);
                // Switches to read-only and refreshes the host list; lastName is then set so a
                // later modify compares against the added name.
                backAndRefreshData();

                lastName = name;
            }

            @Override
            public void onFail()
            {
                super.onFail();
                toast(R.string.add_failed);
            }
        }, getActivity(), 1);
    }

    /**
     * Follows the same flow as addIP, but builds the device from the serial instead of an address
     * and port, and passes 0 as the final argument to addDevice.
     */
    private void addP2P()
    {
        final String name = getText(mEtName);
        if (isExistSameDeviceName(name))
        {
            return;
        }
        String serial = getText(mEtSerial);
        String uname = getText(mEtUname);
        String pwd = getText(mEtPwd);
        String chanels = chanelNum[selectedChanelNum];
        int real = 0;

        if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 0)
        {
            real = 0;
        }
        else if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 1)
        {
            real = 1;
        }
        else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 0)
        {
            real = 2;
        }
        else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 1)
        {
            real = 3;
        }
        else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 0)
        {
            real = 4;
        }
        else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 1)
        {
            real = 5;
        }

        Device bean = new Device(false, null,
                name, serial,
                Integer.parseInt(chanels),
                uname, pwd, real);
        DeviceHelper.getInstance().addDevice(bean, new LoadListenerImpl(getActivity())
        {
            @Override
            public void onSuccess(Object result)
            {
                super.onSuccess(result);
                if (result != null)
                {
                    mDevice = (Device) result;
                }
                toast(R.string.add_succeed);
                backAndRefreshData();
                lastName = name;
            }

            @Override
            public void onFail()
            {
                super.onFail();
                toast(R.string.add_failed);
            }
        }, getActivity(), 0);
    }

    /**
     * 切换为只读模式并刷新设备列表
     */
    public void backAndRefreshData()
    {
        // Relies on mCallback from onAttach; both add callbacks call this.
        setMode(EditMode.READONLY);
        mCallback.onDevListRefresh(false);
    }

    /**
     * 底部弹出的选择列表
     *
     * @param title
     * @param strings
     * @param position
     */
    public void showDialog(String title, String[] strings, int position)
    {
        // Builds a bottom-anchored, full-width dialog that lists strings with position marked. The
        // dialog is kept in alertDialog so the cancel text and the item listener can dismiss it;
        // each call replaces that field, so only the latest dialog is reachable.
        LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_adddev);
        TextView tvDialogTitle = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(title);
        tvCancel.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });

        ListView lv = (ListView) dialogView.findViewById(R.id.lv_adddev);

        setDialogList(lv, strings, position);

        alertDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alertDialog.setContentView(dialogView);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        alertDialog.show();
    }

    /**
     * Wires item clicks: each choice updates the adapter's mark, closes the dialog, copies the
     * label into mCurrentTv and stores the index in the field that matches mCurrentTv.
     */
    public void setDialogList(ListView lv, String[] strings, int selectedPosition)
    {
        // The adapter receives the current index, so the open dialog marks the present choice.
        final AddDevDialogAdapter adapter = new AddDevDialogAdapter(getActivity(), strings, selectedPosition);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                alertDialog.dismiss();
                mCurrentTv.setText(adapter.getItem(position));
                if (mCurrentTv == mTvDevType)
                {
                    // Choosing P2P hides and disables the address rows. Choosing IP enables them,
                    // fills the address from mDevice or blanks it, and sets the default IP port.
                    // Only then does it call showDetaill, which may switch to the domain layout
                    // and, in add mode, clear both fields again.
                    selectedType = position;
                    if (position == mTypeP2P)
                    {
                        // P2P
                        showDetaill(mTypeP2P);
                        disAbleServerAndPort();
                    }
                    else if (position == mTypeIP)
                    {
                        setEnable(mEtServerAddress, R.drawable.deviceadd_btn_clear_n);
                        setEnable(mEtServerPort, R.drawable.deviceadd_btn_clear_n);
                        if (mDevice == null)
                        {
                            mEtServerAddress.setText("");
                        }
                        else
                        {
                            mEtServerAddress.setText(mDevice.address);
                        }
                        mEtServerPort.setText(Constants.ip_port + "");
                        showDetaill(mTypeIP);
                    }
                }
                else if (mCurrentTv == mTvChanelNum)
                {
                    // Positions map directly onto chanelNum, which addIP and addP2P read back.
                    selectedChanelNum = position;
                }
                else if (mCurrentTv == mTvReal)
                {
                    // The preview and playback indices are combined into the stream code only when
                    // the device is saved.
                    selectPreviewStreamType = position;
                }
                else if (mCurrentTv == mTvPlayback)
                {
                    selectPlaybackStreamType = position;
                }

            }
        });
    }

    /**
     * 展示域名地址输入项
     */
    protected void showDDNS()
    {
        // Shows the address and port rows with the domain labels and hides the serial rows; in add
        // mode both inputs are cleared.
        mTvDevType.setText(devType[mTypeIP]);
        mEtServerAddress.setVisibility(View.VISIBLE);
        mEtServerPort.setVisibility(View.VISIBLE);
        mTvServerAddr.setVisibility(View.VISIBLE);
        mTvServerPort.setVisibility(View.VISIBLE);
        mTvServerAddr_div.setVisibility(View.VISIBLE);
        mTvServerPort_div.setVisibility(View.VISIBLE);

        mTvSerial.setVisibility(View.GONE);
        mEtSerial.setVisibility(View.GONE);
        mTvSerial_div.setVisibility(View.GONE);
        mTvServerPort.setText(getString(R.string.dev_port));
        mTvServerAddr.setText(getString(R.string.device_domain));
        if (mode == EditMode.EDIT)
        {
            mEtServerAddress.setText("");
            mEtServerPort.setText("");
        }
    }

    /**
     * Shows the rows for the given type. When a "selectDev" argument is present, it replaces
     * mDevice and fills the serial or the address and port, the user name and the channel count
     * from it.
     */
    public void showDetaill(int selectType)
    {
        final Bundle bundle = getArguments();
        if (selectType == mTypeP2P)
        {
            // P2P
            mTvSerial.setVisibility(View.VISIBLE);
            mEtSerial.setVisibility(View.VISIBLE);
            mTvSerial_div.setVisibility(View.VISIBLE);
            // The server fields are disabled as well as hidden, so their right icons are cleared
            // too.
            disAbleServerAndPort();
            mEtServerAddress.setVisibility(View.GONE);
            mEtServerPort.setVisibility(View.GONE);
            mTvServerAddr.setVisibility(View.GONE);
            mTvServerPort.setVisibility(View.GONE);
            mTvServerAddr_div.setVisibility(View.GONE);
            mTvServerPort_div.setVisibility(View.GONE);
            if (null != bundle)
            {
                if (bundle.get("selectDev") != null)
                {
                    mDevice = (Device) bundle.get("selectDev");
                    mEtSerial.setText(mDevice.getSerial());
                    mEtUname.setText(mDevice.getUsername());
                    mTvChanelNum.setText(String.valueOf(mDevice.getChannels()));
                    // sureChannels also records the count, as an index or as text, so setView and
                    // the save paths agree with the label set here.
                    sureChannels(mDevice.getChannels());
                }
            }
        }
        else if (selectType == mTypeIP)
        {
            // A domain address on the current device switches to the domain labels instead of the
            // plain address labels.
            if (isDDNS())
            {
                showDDNS();
            }
            else
            {
                mEtServerAddress.setVisibility(View.VISIBLE);
                mEtServerPort.setVisibility(View.VISIBLE);
                mTvServerAddr.setVisibility(View.VISIBLE);
                mTvServerPort.setVisibility(View.VISIBLE);
                mTvServerAddr_div.setVisibility(View.VISIBLE);
                mTvServerPort_div.setVisibility(View.VISIBLE);

                mTvSerial.setVisibility(View.GONE);
                mEtSerial.setVisibility(View.GONE);
                mTvSerial_div.setVisibility(View.GONE);
                mTvServerPort.setText(getString(R.string.dev_port));
                mTvServerAddr.setText(getString(R.string.dev_address));
                if (null != bundle)
                {
                    if (bundle.get("selectDev") != null)
                    {
                        mDevice = (Device) bundle.get("selectDev");
                        mEtServerAddress.setText(mDevice.getIpAddress());
                        mEtServerPort.setText(String.valueOf(mDevice.getPort()));
                        mEtUname.setText(mDevice.getUsername());
                        mTvChanelNum.setText(String.valueOf(mDevice.getChannels()));
                        sureChannels(mDevice.getChannels());
                    }
                }
            }
        }
    }

    /**
     * Treats mDevice's address as a domain when any dot-separated part contains something other
     * than digits. All-digit parts give false, and so does a null mDevice. mDevice.address must be
     * non-null whenever mDevice is set. Because [0-9]* also matches empty text, an empty part
     * between dots counts as numeric.
     */
    private boolean isDDNS()
    {
        if (mDevice != null)
        {
            String[] addressParts = mDevice.address.split("\\.");
            Pattern pattern = Pattern.compile("[0-9]*");
            for (int i = 0; i < addressParts.length; i++)
            {
                if (!pattern.matcher(addressParts[i]).matches())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public enum EditMode
    {
        EDIT, READONLY, MODIFY;//添加, 只读, 修改
    }

    /**
     * The host must implement onDevMgrListLoadListener; otherwise this cast throws
     * ClassCastException at attach time.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mCallback = (onDevMgrListLoadListener) activity;
    }

    /**
     * Implemented by the host activity: onDeleteDevListItem receives the index passed as
     * "dev_list_index", and onDevListRefresh is called with false after adds and edits.
     */
    public interface onDevMgrListLoadListener
    {
        public void onDeleteDevListItem(int index);

        public void onDevListRefresh(boolean isFirst);
    }

    private boolean isAllNumber(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Accepts four or six dot-separated numbers, each from 0 to 255. Each number is one or two
     * digits (a leading zero is allowed, as in 01), 1 followed by two digits, 2 followed by 0-4
     * and a digit, or 25 followed by 0-5. So 255 passes, 256 fails, and five parts fail.
     */
    private boolean isIPAdress(String str)
    {
        Pattern pattern = Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Accepts host names 3 to 255 characters long with at least two dot-separated labels. Each
     * label starts with a letter or digit and continues with up to 126 letters, digits or hyphens.
     * For example, a.b passes, while a single word without a dot fails.
     */
    private boolean isDDNSAdress(String str)
    {
        Pattern pattern = Pattern.compile("^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,126}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,126})+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 广播接收图形码返回结果
     */
    private class BarCodeBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Copies the "result" extra into the serial field; the action check repeats the filter
         * used at registration.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.zxing.activity.ACTION_SCAN_RESULT"))
            {
                String scanResult = intent.getExtras().getString("result");
                mEtSerial.setText(scanResult);
            }
        }
    }

}
