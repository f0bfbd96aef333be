/*
 * Stand-in for the camera SDK's alarm message record (com.Player.Source.TAlarmMessage): one alarm
 * a channel raised, with its id, the channel, the alarm type code and the time.
 */
package com.Player.Source;

public class TAlarmMessage {
    public String sAlarmId;
    public String sDevId;
    public String sDevName;
    public int iAlarmType;
    /** Milliseconds since 1970. */
    public long lTime;
}
