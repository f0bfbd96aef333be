/*
 * Fetches a small JSON file on a pool thread, stores its version code and apk name in static
 * fields, and reports the result through the listener on the main thread. The statics are shared
 * by every caller and keep their last values until a later read overwrites them.
 */
package com.qualano.eyehd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.task.ThreadPool;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads the update description: the newest version code and its apk name, as
 * {"versionCode": 2, "apkName": "eyehd-2.apk"} at the URL that SpUtil.getVersionUrl holds.
 */
public class VersionUpdate {
    /**
     * Written on the pool thread before onSuccess is posted; on failure they keep earlier values,
     * except that the version code may already be new when apkName is missing.
     */
    public static int mVersionCode;
    public static String mApkFileName;
    private static final VersionUpdate instance = new VersionUpdate();

    public static VersionUpdate getInstance() {
        return instance;
    }

    /**
     * Reads the description off the main thread, keeps its values here, then calls onSuccess on
     * the main thread, or onFail there when it cannot be read or parsed.
     */
    public void resolveJsonFileIsSuccess(final LoadListenerImpl l, Context context) {
        final String url = SpUtil.getInstance(context).getVersionUrl();
        // Bound to the main looper, so the callbacks land on the UI thread whichever thread calls
        // this.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                boolean read = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    // The \A delimiter makes the whole body one token; an empty body throws and so
                    // reports onFail, as does an HTTP error status through getInputStream.
                    JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    mVersionCode = json.getInt("versionCode");
                    mApkFileName = json.getString("apkName");
                    read = true;
                } catch (Exception e) {
                    LogUtils.e("version check " + e);
                }
                final boolean success = read;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            l.onSuccess(mApkFileName);
                        } else {
                            l.onFail();
                        }
                    }
                });
            }
        });
    }
}
