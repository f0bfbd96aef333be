/*
 * Turns each alarm request into one call on the application's PlayerClient and reports the outcome
 * through a LoadListenerImpl before returning. Calls that return a status share done(): 0 means
 * success, and anything else passes the client's last error to onFail(Object).
 */
package com.qualano.eyehd.utils;

import android.content.Context;
import android.util.SparseArray;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmMessage;
import com.Player.Source.TAlarmSetInfor;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.entity.AlarmInfo;
import com.qualano.eyehd.entity.AlarmSettingInfo;
import com.qualano.eyehd.entity.MessageInfo;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm requests of the logged-in account: messages and per-device alarm settings, answered by
 * the SDK client on the calling (main) thread.
 */
public class AlarmHelper {
    private static final AlarmHelper instance = new AlarmHelper();

    public static AlarmHelper getInstance() {
        return instance;
    }

    /**
     * The client is fetched on every call, so a replaced client is used at once.
     */
    private PlayerClient pc() {
        return AndroidApplication.getInstance().getPc();
    }

    /** onSuccess with a new list of the matching messages, newest first; onFail when there are none. */
    public void queryAlarmList(AlarmInfo info, LoadListenerImpl l, Context context, boolean isMore) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        // Each platform message becomes a MessageInfo with its id, device name, type and time, in
        // the order the client returns them.
        for (TAlarmMessage m : pc().QueryAlarm(info.devId, info.startTime, info.endTime, info.type)) {
            list.add(new MessageInfo(m.sAlarmId, m.sDevName, m.iAlarmType, m.lTime));
        }
        if (list.isEmpty()) {
            // No argument is passed, so a caller that overrides only onFail(Object) is not reached
            // here.
            l.onFail();
        } else {
            l.onSuccess(list);
        }
    }

    public void deleteAllInfo(Context context, LoadListenerImpl l) {
        done(pc().DeleteAlarm(null), l);
    }

    public void deleteAlarmInfo(SparseArray<MessageInfo> selected, LoadListenerImpl l) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < selected.size(); i++) {
            ids.add(selected.valueAt(i).getAlarmId());
        }
        done(pc().DeleteAlarm(ids), l);
    }

    public void getAlarmSettingInfo(String devId, LoadListenerImpl l, Context context) {
        TAlarmSetInfor info = pc().GetAlarmSetInfor(devId);
        // A null answer from the client counts as failure, with no error text.
        if (info == null) {
            l.onFail();
        } else {
            l.onSuccess(new AlarmSettingInfo(info));
        }
    }

    public void SettingAlarm(String devId, String typeTable, LoadListenerImpl l, Context context) {
        done(pc().SetAlarmTypeTable(devId, typeTable), l);
    }

    public void cancelAlarm(String devId, LoadListenerImpl l, Context context) {
        done(pc().SetAlarmTypeTable(devId, ""), l);
    }

    /** state 1 has the channel push its alarms to the phone imsi, 0 stops that. */
    public void setNotifyType(String devId, String imsi, int state, LoadListenerImpl l, Context context) {
        // Only state 1 turns the push on; any other value, 0 or 2 alike, turns it off.
        done(pc().SetAlarmNotify(devId, PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH, imsi, state == 1), l);
    }

    private void done(int ret, LoadListenerImpl l) {
        if (ret == 0) {
            l.onSuccess(null);
        } else {
            // The error goes to onFail(Object), which by default calls onFail().
            l.onFail(pc().GetLastError());
        }
    }
}
