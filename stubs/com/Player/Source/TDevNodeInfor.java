/*
 * Stand-in for the camera SDK's device tree node (com.Player.Source.TDevNodeInfor): a device with
 * its connection data, or one of its channels.
 */
package com.Player.Source;

public class TDevNodeInfor {
    public String sNodeId;
    public String sParentId;
    public String sNodeName;
    /** 0 = device, 1 = channel. */
    public int iNodeType;
    /** 0 = P2P by serial, 1 = IP or domain address. */
    public int iConnMode;
    public String sSerial;
    public String sAddress;
    public int iPort;
    public int iVendorId;
    public int iChannels;
    public String sUser;
    public String sPassword;
    public int iStream;
}
