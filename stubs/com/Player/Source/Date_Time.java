/*
 * Stand-in for the camera SDK's date type (com.Player.Source.Date_Time): a plain holder of the
 * fields the app fills.
 */
package com.Player.Source;

import java.io.Serializable;

public class Date_Time implements Serializable {
    public short year;
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
    public byte minsecond;
}
