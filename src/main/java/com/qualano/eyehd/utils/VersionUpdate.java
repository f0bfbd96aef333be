package com.qualano.eyehd.utils;

import android.content.Context;

import com.qualano.eyehd.listener.impl.LoadListenerImpl;

/**
 * Reads the update description: the newest version code and its apk name.
 */
public class VersionUpdate {
    public static int mVersionCode;
    public static String mApkFileName;
    private static final VersionUpdate instance = new VersionUpdate();

    public static VersionUpdate getInstance() {
        return instance;
    }

    public void resolveJsonFileIsSuccess(LoadListenerImpl l, Context context) {
        l.onFail();
    }
}
