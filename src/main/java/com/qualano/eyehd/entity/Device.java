/*
 * Describes one device-tree node as a serializable bag of public fields. The two constructors fill
 * the P2P form (serial, linktype 0) and the address form (address, port, vendorId, linktype 1).
 * deviceId is never set by a constructor and stays null until setDeviceId is called. The getters
 * and setters only wrap the public fields, so both ways of access see the same value.
 */
package com.qualano.eyehd.entity;

import java.io.Serializable;

/**
 * One node of the account's device tree: a device with its connection data, or one of its
 * channels (a child node with a parent id). A channel's id is what the player plays.
 */
public class Device implements Serializable {
    /**
     * Fixed so that a stored Device can still be read back after the class is rebuilt, as long as
     * its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String deviceId;
    public String parentDevId;
    public String devicename;
    public boolean isChannel;
    /** 0 = P2P (cloud serial), 1 = IP or domain address. */
    public int linktype;
    public String serial;
    public String address;
    public int port;
    public int vendorId;
    public int channels;
    public String username;
    public String pwd;
    /** Preview and playback streams packed as preview * 2 + playback. */
    public int streamAll;
    public int previewStream;
    /**
     * Reached only through isStop and setStop; unlike the other fields it is private, but it is
     * still serialized with the object.
     */
    private boolean stop;

    public Device() {
    }

    /** A P2P device reached through its serial. */
    public Device(boolean isChannel, String parentDevId, String name, String serial, int channels,
                  String username, String pwd, int streamAll) {
        this.isChannel = isChannel;
        this.parentDevId = parentDevId;
        this.devicename = name;
        this.serial = serial;
        this.channels = channels;
        this.username = username;
        this.pwd = pwd;
        this.streamAll = streamAll;
        this.linktype = 0;
    }

    /** A device reached through an IP or domain address and port. */
    public Device(boolean isChannel, String parentDevId, String name, String address, int port, int vendorId,
                  int channels, String username, String pwd, int streamAll) {
        // Delegating first sets linktype to 0 and serial to null. linktype has to be overwritten
        // after this call, because any assignment placed before it would be reset by the delegated
        // constructor.
        this(isChannel, parentDevId, name, null, channels, username, pwd, streamAll);
        this.address = address;
        this.port = port;
        this.vendorId = vendorId;
        this.linktype = 1;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public int getChannels() {
        return channels;
    }

    public int getStreamAll() {
        return streamAll;
    }

    public void setPreviewStream(int previewStream) {
        this.previewStream = previewStream;
    }

    public String getSerial() {
        return serial;
    }

    public String getUsername() {
        return username;
    }

    public int getPort() {
        return port;
    }

    public String getIpAddress() {
        return address;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
