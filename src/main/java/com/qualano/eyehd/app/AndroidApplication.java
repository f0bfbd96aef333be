/*
 * Application object that creates the one PlayerClient and records the screen size in Constants at
 * startup. It keeps a static reference to itself for code without a Context, and a static,
 * synchronized map of devices keyed by id.
 */
package com.qualano.eyehd.app;

import android.app.Application;
import android.util.DisplayMetrics;

import com.Player.Core.PlayerClient;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one SDK client and the devices and channels read from it, by id.
 */
public class AndroidApplication extends Application {
    /**
     * Synchronized because SDK reads may fill it off the main thread; iterating it still needs the
     * map's lock.
     */
    public static Map<String, Device> deviceMap = Collections.synchronizedMap(new HashMap<String, Device>());
    private static AndroidApplication instance;
    private PlayerClient pc;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs, so nothing may call it before the application
        // is created.
        instance = this;
        pc = new PlayerClient();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The pixel size at startup, in the orientation the app was launched in.
        Constants.sWidth = dm.widthPixels;
        Constants.sHeight = dm.heightPixels;
    }

    public static AndroidApplication getInstance() {
        return instance;
    }

    public PlayerClient getPc() {
        return pc;
    }
}
