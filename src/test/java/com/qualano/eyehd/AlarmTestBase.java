/*
 * Gives the alarm tests a logged-in main screen. Before every test it clears the static device
 * lists and alarm flags, creates the account and its two devices on the shared client, then logs
 * in through the real login screen, runs the device loading service synchronously and starts the
 * main activity from the intent the login produced. Subclasses use idle to let posted work and
 * timers run, and report to make a channel stream so it raises its alarms.
 */
package com.qualano.eyehd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.qualano.eyehd.activity.LoginActivity;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.fragment.PreviewFragment;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.service.LoadDeviceService;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.DeviceManager;
import com.qualano.eyehd.utils.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An account "ann" with a P2P camera "Cam" of two channels (D1-1, D1-2) and an IP camera (D2),
 * logged in through the login screen on Wi-Fi, with the devices loaded as after login.
 */
public abstract class AlarmTestBase {
    protected Context app;
    protected PlayerClient pc;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    /** What the login started the push service with. */
    protected Intent pushService;

    @Before
    public void logIn() {
        // Static lists and flags outlive one test, so each test starts with no devices and outside
        // alarm mode.
        app = RuntimeEnvironment.getApplication();
        TestNetwork.set(ConnectivityManager.TYPE_WIFI);
        DeviceManager.dlist = new ArrayList<Device>();
        AndroidApplication.deviceMap.clear();
        PreviewFragment.mDeviceList.clear();
        Constants.toPreviewDeviceList = null;
        Constants.isInAlarmMode = false;

        // The account and devices are set up on the same client the app uses, before the login
        // screen runs.
        pc = AndroidApplication.getInstance().getPc();
        pc.Register(Utils.getConfigPath(app), "ann", "pw");
        pc.Login(Utils.getConfigPath(app), "ann", "pw");
        DeviceHelper.getInstance().addDevice(new Device(false, null, "Cam", "SN1", 2, "admin", "", 0), new LoadListenerImpl(), app, 0);
        DeviceHelper.getInstance().addDevice(new Device(false, null, "Ipc", "198.51.100.7", 5800, 1009, 1, "admin", "", 0), new LoadListenerImpl(), app, 1);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username_login)).setText("ann");
        ((EditText) login.findViewById(R.id.et_password_login)).setText("pw");
        // Logs in by the button, so the services and the next activity come from the login code
        // itself.
        login.findViewById(R.id.bt_login_new).performClick();
        Intent started;
        // Drains every service the login started: the device loader runs at once so the devices
        // are loaded before the main screen starts, and any other service is kept as the push
        // service, the last one winning.
        while ((started = shadowOf(login).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(LoadDeviceService.class.getName())) {
                Robolectric.buildService(LoadDeviceService.class, started).create().startCommand(0, 1);
            } else {
                pushService = started;
            }
        }
        // The main screen is built from the intent the login really started.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        // Runs what is already due on the main looper without moving the clock.
        idle(0);
    }

    /**
     * Moves the main looper clock on by seconds, running every task that falls due on the way.
     */
    protected void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** The camera of channel id streams: it reports an alarm of each type its settings enable. */
    protected void report(String id) {
        // The channel streams for one second of looper time, which gives it the chance to report,
        // and is then stopped.
        PlayerCore camera = new PlayerCore(app);
        camera.InitParam(id, 1, new ImageView(app));
        camera.Play();
        idle(1);
        camera.Stop();
    }
}
