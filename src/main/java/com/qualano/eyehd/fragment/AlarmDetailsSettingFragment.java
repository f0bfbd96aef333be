/*
 * Loads the alarm settings of one device, shows each alarm type as a checkbox, and sends the
 * user's changes back when the save icon is pressed. The device comes from the fragment arguments,
 * and a background load ticks the boxes from the device's comma-separated type table. After that,
 * each user toggle edits `list`, the set of enabled type codes. Save writes that list as one
 * sorted, comma-joined string, or cancels the alarm when the list is empty. If the push box was
 * toggled, save also registers or unregisters push for this phone.
 */
package com.qualano.eyehd.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.entity.AlarmSettingInfo;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.AlarmHelper;
import com.qualano.eyehd.utils.LogUtils;
import com.qualano.eyehd.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlarmDetailsSettingFragment extends BaseFrg
        implements CompoundButton.OnCheckedChangeListener {

    private View mView;
    private CheckBox cbBlind;
    private CheckBox cbLoss;
    private CheckBox cbMotion;
    private CheckBox cbPushSwitch;

    private CheckBox cbCross;
    private CheckBox cbArea;
    private CheckBox cbIn;
    private CheckBox cbOut;
    private CheckBox cbFoget;
    private CheckBox cbPickup;
    private CheckBox cbMove;
    private CheckBox cbFace;

    /**
     * Built at the end of initView, so it is null until then; the load callback and cancelAlarm
     * index it in step with typeCodes.
     */
    private CheckBox[] cbArr;
    private ScrollView svTyps;
    private TAlarmSetInfor alarmInfo;
    private String deviceId;

    /**
     * Holds the type codes reported by the last load and is used as a set: each stored value is
     * true, and a code that is absent reads as null.
     */
    private HashMap<String, Boolean> cbs = new HashMap<String, Boolean>();

    /**
     * Buffer reused for the comma-joined code string; setAlarmSetting empties it before each
     * rebuild.
     */
    private StringBuffer alarm = new StringBuffer();

    /**
     * Type codes that are currently enabled, seeded from the device table and edited by each user
     * toggle; a code repeated in the table is stored twice, and remove drops only its first copy.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private Device device;
    /**
     * Type codes are paired by index with cbArr, so cbArr[i] is checked when typeCodes[i] is in the
     * device table. Reordering either array breaks the pairing.
     */
    private String[] typeCodes = {"2", "3", "4", "10", "11", "12", "13", "14", "15", "16", "17"};
    /**
     * While false, the next onCheckedChanged call is ignored and sets this back to true, so a
     * programmatic setChecked does not edit list or the change flags.
     */
    boolean isFromUser = false;
    /**
     * -1 means the push box has not been toggled since the page opened; otherwise 1 for on and 0
     * for off, as passed to switchPush on save.
     */
    private int state = -1;
    /**
     * Set by any counted toggle; the save button does nothing while it is false.
     */
    private boolean isSettingChanged = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.act_alarm_details, null);
        Log.i("oncreate", "oncreate");
        // Order matters: getIntentData needs mView for the title and sets the deviceId that
        // getAlarmSettings sends, and initView must run before setListener, which uses ivSave, and
        // before the load callback, which uses cbArr and cbPushSwitch.
        getIntentData();
        initView();
        getAlarmSettings();
        setListener();
        return mView;
    }

    private void setListener() {

        ivSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The type list is written on every effective save, but push registration changes
                // only when the push box was toggled (state is not -1).
                if (isSettingChanged) {

                    if (state != -1) {
                        setAlarmSetting();
                        switchPush(state);
                    } else {
                        setAlarmSetting();
                    }
                }

            }
        });


    }

    private void getAlarmSettings() {
        // The load is asynchronous; on failure only a toast is shown, and the boxes keep their
        // layout defaults.
        AlarmHelper.getInstance().getAlarmSettingInfo(deviceId, new LoadListenerImpl(getActivity()) {

            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.fail_defense);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                if (result != null) {
                    AlarmSettingInfo info = (AlarmSettingInfo) result;
                    alarmInfo = info.TAlarmSetInfor;
                    if (alarmInfo != null) {

                        // At first load isFromUser is still false, so any change event this
                        // setChecked fires on the push box is swallowed instead of being counted
                        // as a user edit.
                        adjustNotifyState();

                        // Code "18" is skipped. For example, the table "2,4,18" gives cbs {2,4}
                        // and list [2,4], so cbArr[0] (motion) and cbArr[2] (loss) are ticked and
                        // the rest are cleared.
                        String[] array = alarmInfo.sAlarmTypeTable.split(",");
                        for (String str : array) {
                            LogUtils.i("array=" + str);
                            if (str.equals("18")) {
                                continue;
                            }
                            cbs.put(str, true);
                            list.add(str);
                        }

                        for (int i = 0; i < cbArr.length; i++) {
                            // Only presence in cbs matters here, not the stored value.
                            Boolean ischeck = cbs.get(typeCodes[i]);
                            if (ischeck == null) {
                                ischeck = false;
                            } else {
                                ischeck = true;
                            }
                            LogUtils.i("i=" + i + ";ischeck=" + ischeck);

//							仅选中带代码修改速度，防止cb的response
                            isFromUser = false;
                            // setChecked notifies the listener only when the state actually
                            // changes, so clearing the flag before each call swallows exactly that
                            // one event; if no event fires, the next pass clears the flag again.
                            cbArr[i].setChecked(ischeck);
                        }
                        // From here on, toggles are counted as user edits.
                        isFromUser = true;
                    } else {
                        LogUtils.e("alarmInfo==null");
                    }
                }
            }
        }, getActivity());
    }

    /**
     * Scans the six notify slots and ticks the push box if any slot has the phone-push type and a
     * parameter equal to this phone's IMSI; otherwise the box is cleared. It does nothing while
     * alarmInfo is null.
     */
    protected void adjustNotifyState() {
        String imsi = Utils.GetIMSI(getActivity());

        boolean bChecked = false;
        if (alarmInfo != null) {

            if (alarmInfo.iNotifyType_1 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
                    && imsi.equals(alarmInfo.sNotifyParam_1)) {
                bChecked = true;
            } else if (alarmInfo.iNotifyType_2 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
                    && imsi.equals(alarmInfo.sNotifyParam_2)) {
                bChecked = true;
            } else if (alarmInfo.iNotifyType_3 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
                    && imsi.equals(alarmInfo.sNotifyParam_3)) {
                bChecked = true;
            } else if (alarmInfo.iNotifyType_4 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
                    && imsi.equals(alarmInfo.sNotifyParam_4)) {
                bChecked = true;
            } else if (alarmInfo.iNotifyType_5 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
                    && imsi.equals(alarmInfo.sNotifyParam_5)) {
                bChecked = true;
            } else if (alarmInfo.iNotifyType_6 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
                    && imsi.equals(alarmInfo.sNotifyParam_6)) {
                bChecked = true;
            }

            cbPushSwitch.setChecked(bChecked);// 最后手动加载
        }
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        // Without a device argument, deviceId stays null and no title is set.
        if (bundle != null && bundle.getSerializable("device") != null) {
            device = (Device) bundle.getSerializable("device");
            deviceId = device.getDeviceId();
            initAppTitle(mView, device.getDevicename(), 12);
        }
    }

    private void initView() {
        svTyps = (ScrollView) mView.findViewById(R.id.sv_types);

        cbBlind = (CheckBox) mView.findViewById(R.id.blind_type);
        cbLoss = (CheckBox) mView.findViewById(R.id.loss_type);
        cbMotion = (CheckBox) mView.findViewById(R.id.motion_type);
        cbPushSwitch = (CheckBox) mView.findViewById(R.id.cb_push);
        cbCross = (CheckBox) mView.findViewById(R.id.cross_type);
        cbArea = (CheckBox) mView.findViewById(R.id.area_type);
        cbIn = (CheckBox) mView.findViewById(R.id.in_type);
        cbOut = (CheckBox) mView.findViewById(R.id.out_type);
        cbFoget = (CheckBox) mView.findViewById(R.id.foget_type);
        cbPickup = (CheckBox) mView.findViewById(R.id.pickup_type);
        cbMove = (CheckBox) mView.findViewById(R.id.move_type);
        cbFace = (CheckBox) mView.findViewById(R.id.face_type);


        ivBack = (ImageView) mView.findViewById(R.id.iv_back);
        ivSave = (ImageView) mView.findViewById(R.id.iv_save);


        // Listeners are attached before the load finishes, so the load's setChecked calls reach
        // onCheckedChanged; that is why the isFromUser guard exists.
        cbPushSwitch.setOnCheckedChangeListener(this);
        cbBlind.setOnCheckedChangeListener(this);
        cbLoss.setOnCheckedChangeListener(this);
        cbMotion.setOnCheckedChangeListener(this);


        cbCross.setOnCheckedChangeListener(this);
        cbArea.setOnCheckedChangeListener(this);
        cbIn.setOnCheckedChangeListener(this);
        cbOut.setOnCheckedChangeListener(this);
        cbFoget.setOnCheckedChangeListener(this);
        cbPickup.setOnCheckedChangeListener(this);
        cbMove.setOnCheckedChangeListener(this);
        cbFace.setOnCheckedChangeListener(this);

        // This order must match typeCodes index for index.
        cbArr = new CheckBox[]{cbMotion, cbBlind, cbLoss, cbCross, cbArea, cbIn, cbOut, cbFoget, cbPickup, cbMove, cbFace};
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Swallows one event and re-arms the flag for later toggles.
        if (!isFromUser) {
            isFromUser = true;
        } else {
            // Each type box adds its paired code when ticked and removes it when cleared; the
            // index matches the box's slot in cbArr, e.g. cbBlind is cbArr[1], so its code is
            // typeCodes[1], "3".
            if (buttonView == cbBlind) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[1]);
                } else {
                    list.remove(typeCodes[1]);
                }
            } else if (buttonView == cbLoss) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[2]);
                } else {
                    list.remove(typeCodes[2]);
                }
            } else if (buttonView == cbMotion) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[0]);
                } else {
                    list.remove(typeCodes[0]);
                }

            } else if (buttonView == cbCross) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[3]);
                } else {
                    list.remove(typeCodes[3]);
                }

            } else if (buttonView == cbArea) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[4]);
                } else {
                    list.remove(typeCodes[4]);
                }

            } else if (buttonView == cbIn) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[5]);
                } else {
                    list.remove(typeCodes[5]);
                }

            } else if (buttonView == cbOut) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[6]);
                } else {
                    list.remove(typeCodes[6]);
                }

            } else if (buttonView == cbFoget) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[7]);
                } else {
                    list.remove(typeCodes[7]);
                }
            } else if (buttonView == cbPickup) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[8]);
                } else {
                    list.remove(typeCodes[8]);
                }
            } else if (buttonView == cbMove) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[9]);
                } else {
                    list.remove(typeCodes[9]);
                }
            } else if (buttonView == cbFace) {
                isSettingChanged = true;
                if (isChecked) {
                    list.add(typeCodes[10]);
                } else {
                    list.remove(typeCodes[10]);
                }
            } else if (buttonView == cbPushSwitch) {
                // The push box leaves list alone and only records 1 or 0 in state for switchPush.
                isSettingChanged = true;
                state = -1;
                if (isChecked) {
                    state = 1;
                } else if (!isChecked) {
                    state = 0;
                }
            }
        }

    }

    /**
     * Sends this phone's IMSI with state (1 to register, 0 to unregister) to the device's notify
     * setting; the callbacks add nothing beyond the base listener.
     */
    public void switchPush(int state) {

//			注册/反注册推送
        AlarmHelper.getInstance().setNotifyType(deviceId, Utils.GetIMSI(getActivity()), state, new LoadListenerImpl() {

            @Override
            public void onFail() {
                super.onFail();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

            }
        }, getActivity());

    }

    /**
     * Clears the device's alarm types, and on success unticks every type box. isFromUser is true
     * by then, so each box that was ticked fires onCheckedChanged, which removes its code and sets
     * isSettingChanged again.
     */
    public void cancelAlarm() {
        AlarmHelper.getInstance().cancelAlarm(deviceId, new LoadListenerImpl() {

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                toast(R.string.operation_success);
                for (int i = 0; i < cbArr.length; i++) {
                    cbArr[i].setChecked(false);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.operation_fail);
            }
        }, getActivity());
    }

    /**
     * Codes are sorted as strings, which is lexicographic: [4, 10, 2] becomes "10,2,4". An empty
     * list calls cancelAlarm instead of sending an empty string.
     */
    public void setAlarmSetting() {
        alarm.delete(0, alarm.length());

        Collections.sort(list);
        for (String str : list) {
            append(str);
        }
        if (alarm.length() != 0) {
            AlarmHelper.getInstance().SettingAlarm(deviceId, alarm.toString(), new LoadListenerImpl() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    toast(R.string.operation_success);
                }

                @Override
                public void onFail() {
                    super.onFail();
                    toast(R.string.operation_fail);
                }

            }, getActivity());

        } else {
            cancelAlarm();
        }
    }


    /**
     * Puts a comma only between items, so appending "2" and then "4" gives "2,4".
     */
    private void append(String str) {
        if (alarm.length() > 0) {
            alarm.append(",").append(str);
        } else {
            alarm.append(str);
        }
    }
}
