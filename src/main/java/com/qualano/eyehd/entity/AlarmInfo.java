/*
 * Carries the filter of one alarm query in public fields that the constructor fills and any caller
 * may change later.
 */
package com.qualano.eyehd.entity;

import com.Player.Source.Date_Time;

/**
 * An alarm query: an empty device id means every device, null times mean no time filter and type
 * 0 means every alarm type.
 */
public class AlarmInfo {
    public String devId;
    public Date_Time startTime;
    public Date_Time endTime;
    public int type;

    public AlarmInfo(String devId, Date_Time startTime, Date_Time endTime, int type) {
        this.devId = devId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }
}
