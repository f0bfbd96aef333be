/*
 * Wraps the device calls of the application's PlayerClient through SdkApi, converting between
 * Device and the client's node objects. Most methods finish and call the listener before
 * returning; getDeviceAllInfo alone posts its answer to the main thread. Add, modify and delete
 * change AndroidApplication.deviceMap only after the client reports success, so the map follows
 * the platform.
 */
package com.qualano.eyehd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.app.SdkApi;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.User;
import com.qualano.eyehd.exception.DeviceException;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The device requests of the logged-in account, answered by the SDK client.
 */
public class DeviceHelper {
    private static final DeviceHelper instance = new DeviceHelper();

    public static DeviceHelper getInstance() {
        return instance;
    }

    private PlayerClient pc() {
        return AndroidApplication.getInstance().getPc();
    }

    /** Reads the devices into DeviceManager.dlist and every device and channel into deviceMap. */
    public void getDeviceList(LoadListenerImpl l, Context c, boolean isAll) {
        // onStart is called before any request, on the caller's thread.
        l.onStart();
        // Level 0 reads the devices, and level 1 for each device reads its channels; the returned
        // channel lists are dropped here.
        List<Device> list = SdkApi.GetDevList(pc(), 0, null, true);
        for (Device dev : list) {
            SdkApi.GetDevList(pc(), 1, dev, true);
        }
        // The shared list is replaced whole, not merged, so a reader holding the old list keeps
        // the old devices.
        DeviceManager.dlist = list;
        l.onSuccess(list);
    }

    /** The devices with all their data. */
    public void getDeviceListAllInfo(Context c, boolean isAll, LoadListenerImpl l) {
        l.onSuccess(SdkApi.GetDevList(pc(), 0, null, true));
    }

    /**
     * Fills dev in place with what the platform holds for its id. The callback comes later on the
     * main thread, as an answer from the network would, after the caller has set up its page.
     */
    public void getDeviceAllInfo(final Device dev, boolean isAll, final LoadListenerImpl l) {
        // The node is read on the caller's thread; only the callback is deferred.
        final TDevNodeInfor node = pc().GetNodeInfo(dev.getDeviceId());
        if (node != null) {
            // With no node, dev is left unchanged and the callback reports failure.
            SdkApi.fill(dev, node);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (node == null) {
                    l.onFail(pc().GetLastError());
                } else {
                    l.onSuccess(dev);
                }
            }
        });
    }

    /** A new list of dev's channels, carrying dev's preview stream. */
    public ArrayList<Device> getChanelList(Device dev, User u, Device d2, LoadListenerImpl l) throws DeviceException {
        // A copy, so the caller may change the list freely.
        return new ArrayList<Device>(SdkApi.GetDevList(pc(), 1, dev, true));
    }

    /** Stores a new device; type 0 is P2P, 1 is IP, as dev.linktype. */
    public void addDevice(Device dev, LoadListenerImpl l, Context c, int type) {
        dev.linktype = type;
        // A null id from the client means the node was not added, and deviceMap is then left
        // alone.
        String id = pc().AddNode(SdkApi.toNode(dev));
        if (id == null) {
            l.onFail(pc().GetLastError());
            return;
        }
        dev.setDeviceId(id);
        AndroidApplication.deviceMap.put(id, dev);
        l.onSuccess(dev);
    }

    /** Stores a changed device; here type 1 is P2P and 2 is IP. */
    public void modifyDevice(Device dev, LoadListenerImpl l, int type, Context c) {
        // Shifts the 1-based type to linktype: 1 becomes 0 (P2P) and 2 becomes 1 (IP).
        dev.linktype = type - 1;
        // Any non-zero status is a failure.
        if (pc().ModifyNode(SdkApi.toNode(dev)) != 0) {
            l.onFail(pc().GetLastError());
            return;
        }
        AndroidApplication.deviceMap.put(dev.getDeviceId(), dev);
        l.onSuccess(dev);
    }

    public void deleteDevice(Device dev, LoadListenerImpl l) {
        if (pc().DeleteNode(dev.getDeviceId()) != 0) {
            l.onFail(pc().GetLastError());
            return;
        }
        AndroidApplication.deviceMap.remove(dev.getDeviceId());
        l.onSuccess(dev);
    }
}
