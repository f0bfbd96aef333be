/*
 * Wraps one TAlarmSetInfor in a public field named after its type, so readers write
 * info.TAlarmSetInfor.
 */
package com.qualano.eyehd.entity;

import com.Player.Source.TAlarmSetInfor;

/**
 * A device's alarm configuration as read from the platform.
 */
public class AlarmSettingInfo {
    public TAlarmSetInfor TAlarmSetInfor;

    public AlarmSettingInfo(TAlarmSetInfor info) {
        this.TAlarmSetInfor = info;
    }
}
