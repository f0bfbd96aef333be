/*
 * Turns the SDK client's node list into Device objects and back. GetDevList asks for the root list
 * or one device's children and can record every result in AndroidApplication.deviceMap. fill
 * copies the node fields, and toNode writes the editable fields back for saving.
 */
package com.qualano.eyehd.app;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.qualano.eyehd.entity.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device tree from the SDK client as Device objects.
 */
public class SdkApi {

    /**
     * The account's devices (level 0, parent null) or the channels of parent (level 1). With
     * putInMap the nodes are also kept in AndroidApplication.deviceMap by id.
     */
    public static List<Device> GetDevList(PlayerClient pc, int level, Device parent, boolean putInMap) {
        List<Device> list = new ArrayList<Device>();
        // A null parent id asks for the root list; level 0 always asks for the root, even with a
        // parent.
        for (TDevNodeInfor node : pc.GetNodeList(level == 0 || parent == null ? null : parent.getDeviceId())) {
            Device dev = toDevice(node);
            if (parent != null) {
                // Channels take the parent's preview stream, overriding the one fill worked out
                // from the channel's own code.
                dev.previewStream = parent.previewStream;
            }
            if (putInMap) {
                // A later read of the same id replaces the earlier Device in the map.
                AndroidApplication.deviceMap.put(dev.getDeviceId(), dev);
            }
            list.add(dev);
        }
        return list;
    }

    public static Device toDevice(TDevNodeInfor node) {
        Device dev = new Device();
        fill(dev, node);
        return dev;
    }

    /** Copies the node's data into dev. */
    public static void fill(Device dev, TDevNodeInfor node) {
        dev.deviceId = node.sNodeId;
        dev.parentDevId = node.sParentId;
        dev.devicename = node.sNodeName;
        // Node type 1 is a channel; every other type is treated as a device.
        dev.isChannel = node.iNodeType == 1;
        dev.linktype = node.iConnMode;
        dev.serial = node.sSerial;
        dev.address = node.sAddress;
        dev.port = node.iPort;
        dev.vendorId = node.iVendorId;
        dev.channels = node.iChannels;
        dev.username = node.sUser;
        dev.pwd = node.sPassword;
        dev.streamAll = node.iStream;
        // The stored code packs the live-view stream as preview * 2 + playback.
        dev.previewStream = node.iStream / 2;
    }

    /**
     * Parent id, node type and previewStream are not written back; the stream travels only as
     * streamAll.
     */
    public static TDevNodeInfor toNode(Device dev) {
        TDevNodeInfor node = new TDevNodeInfor();
        node.sNodeId = dev.deviceId;
        node.sNodeName = dev.devicename;
        node.iConnMode = dev.linktype;
        node.sSerial = dev.serial;
        node.sAddress = dev.address;
        node.iPort = dev.port;
        node.iVendorId = dev.vendorId;
        node.iChannels = dev.channels;
        node.sUser = dev.username;
        node.sPassword = dev.pwd;
        node.iStream = dev.streamAll;
        return node;
    }
}
