/*
 * Starts the device read once per start command. On success it sets Constants.isHaveGetDevList,
 * broadcasts ACTION_DEVICES_LOADED and stops itself.
 */
package com.qualano.eyehd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.DeviceHelper;

/**
 * Reads the account's devices and channels after login, then tells the screens that show them.
 */
public class LoadDeviceService extends Service {
    public static final String ACTION_DEVICES_LOADED = "com.qualano.eyehd.DEVICES_LOADED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // DeviceHelper answers before returning, so the whole read runs on the main thread inside
        // onStartCommand.
        DeviceHelper.getInstance().getDeviceList(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                Constants.isHaveGetDevList = true;
                // setPackage limits the broadcast to this app's own receivers. The flag is set
                // first so those receivers already see it.
                sendBroadcast(new Intent(ACTION_DEVICES_LOADED).setPackage(getPackageName()));
                stopSelf();
            }
        }, this, true);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
