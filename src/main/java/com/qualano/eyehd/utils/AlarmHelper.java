package com.qualano.eyehd.utils;

import android.content.Context;
import android.util.SparseArray;

import com.qualano.eyehd.entity.AlarmInfo;
import com.qualano.eyehd.entity.MessageInfo;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;

/**
 * The alarm requests of the logged-in account: messages and per-device alarm settings.
 */
public class AlarmHelper {
    private static final AlarmHelper instance = new AlarmHelper();

    public static AlarmHelper getInstance() {
        return instance;
    }

    public void queryAlarmList(AlarmInfo info, LoadListenerImpl l, Context context, boolean isMore) {
        l.onFail();
    }

    public void deleteAllInfo(Context context, LoadListenerImpl l) {
        l.onFail();
    }

    public void deleteAlarmInfo(SparseArray<MessageInfo> selected, LoadListenerImpl l) {
        l.onFail();
    }

    public void getAlarmSettingInfo(String devId, LoadListenerImpl l, Context context) {
        l.onFail();
    }

    public void SettingAlarm(String devId, String typeTable, LoadListenerImpl l, Context context) {
        l.onFail();
    }

    public void cancelAlarm(String devId, LoadListenerImpl l, Context context) {
        l.onFail();
    }

    public void setNotifyType(String devId, String imsi, int state, LoadListenerImpl l, Context context) {
        l.onFail();
    }
}
