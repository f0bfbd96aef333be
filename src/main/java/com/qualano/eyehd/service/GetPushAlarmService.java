package com.qualano.eyehd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Watches the account's alarm messages while the user is logged in.
 */
public class GetPushAlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
