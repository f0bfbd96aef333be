/*
 * Stand-in for the camera SDK's alarm settings record (com.Player.Source.TAlarmSetInfor): the
 * enabled alarm type codes as a comma list and six notify slots of type and parameter.
 */
package com.Player.Source;

import java.io.Serializable;

public class TAlarmSetInfor implements Serializable {
    public String sAlarmTypeTable = "";
    public int iNotifyType_1;
    public int iNotifyType_2;
    public int iNotifyType_3;
    public int iNotifyType_4;
    public int iNotifyType_5;
    public int iNotifyType_6;
    public String sNotifyParam_1 = "";
    public String sNotifyParam_2 = "";
    public String sNotifyParam_3 = "";
    public String sNotifyParam_4 = "";
    public String sNotifyParam_5 = "";
    public String sNotifyParam_6 = "";
}
