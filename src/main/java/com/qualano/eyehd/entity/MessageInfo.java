/*
 * Holds one alarm message as read-only values; the fields are set once in the constructor and
 * exposed only through getters.
 */
package com.qualano.eyehd.entity;

/**
 * One alarm message: its id, the channel's display name, the alarm type code and the time.
 */
public class MessageInfo {
    private String alarmId;
    private String name;
    private int type;
    private long time;

    public MessageInfo(String alarmId, String name, int type, long time) {
        this.alarmId = alarmId;
        this.name = name;
        this.type = type;
        this.time = time;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
