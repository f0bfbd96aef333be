/*
 * Robolectric tests of GetPushAlarmService, built on fields and helpers of AlarmTestBase (app,
 * pushService, controller, main, report and idle). Before each test, channel D1-1 is given a
 * notify setting for this phone's Utils.GetIMSI() id and the service is created and started.
 * report() raises an alarm, and the tests then poll in real time for notification 1. They check
 * its title, its channel's vibration and sound, the tab its tap opens, and that the no-disturb
 * setting posts nothing.
 */
package com.qualano.eyehd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.qualano.eyehd.AlarmTestBase;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.AlarmHelper;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GetPushAlarmServiceTest extends AlarmTestBase {
    /**
     * Robolectric's shadow of this manager gives access to posted notifications by id.
     */
    private NotificationManager nm;
    private ServiceController<GetPushAlarmService> service;

    @Before
    public void startPush() {
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmHelper.getInstance().setNotifyType("D1-1", Utils.GetIMSI(app), 1, new LoadListenerImpl(), app);
        // Started with flags 0 and start id 1; it is destroyed after every test.
        service = Robolectric.buildService(GetPushAlarmService.class, pushService).create().startCommand(0, 1);
    }

    @After
    public void stopPush() {
        // The flag is static, so it is cleared here so that it does not carry into the next test.
        Constants.isPcNeedStop = false;
        service.destroy();
    }

    /** Notification 1 once the service has posted it, waiting up to ten seconds. */
    private Notification waitForAlarm() throws InterruptedException {
        // Only real time passes here, and the main looper is never run, so a notification can only
        // appear if something posts it off the main thread.
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(1) == null; i++) {
            Thread.sleep(100);
        }
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void pushedAlarmIsNotifiedAndItsTapOpensTheAlarmTab() throws InterruptedException {
        report("D1-1");
        Notification n = waitForAlarm();
        assertNotNull(n);
        // The title is the channel's name: device "Cam" with " CH1" added.
        assertEquals("Cam CH1", n.extras.getString(Notification.EXTRA_TITLE));
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
        assertTrue(channel.shouldVibrate());
        assertNotNull(channel.getSound());

        // A tap is simulated by delivering the intent saved in the notification's PendingIntent to
        // the running activity.
        controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        idle(0);
        assertTrue(main.getFrg(3).isVisible());
    }

    @Test
    public void settingsChooseVibrationAndSoundAndNoDisturbSilences() throws InterruptedException {
        SpUtil.getInstance(app).setVibration(false);
        report("D1-1");
        NotificationChannel channel = nm.getNotificationChannel(waitForAlarm().getChannelId());
        assertFalse(channel.shouldVibrate());
        assertNotNull(channel.getSound());

        // Removing notification 1 makes sure that any notification found later comes from the
        // second report.
        nm.cancel(1);
        SpUtil.getInstance(app).setNoDisturb(true);
        report("D1-1");
        // Absence can only be shown by waiting, so a fixed 7 s of real time passes before the
        // check, instead of using waitForAlarm().
        Thread.sleep(7000);
        assertNull(shadowOf(nm).getNotification(1));
    }
}
