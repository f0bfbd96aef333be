/*
 * Runs one background thread that polls the platform client for pushed alarms and turns the latest
 * of each batch into a system notification. onStartCommand starts the thread once. The thread ends
 * through the running flag, shared with onDestroy, or through the login flag in Constants, and
 * then stops the service itself. notifyAlarm runs on that polling thread and reads the alarm
 * settings fresh from SpUtil for every alarm.
 */
package com.qualano.eyehd.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.Player.Source.TAlarmMessage;
import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.adapter.AlarmInfoAdapter;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.Utils;

import java.util.List;

/**
 * Watches the account's alarm messages while the user is logged in (Constants.isPcNeedStop): asks
 * the platform every few seconds for the alarms pushed to this phone and shows the newest as
 * notification 1, with vibration and sound as the alarm settings say and none at all with
 * no-disturb on. While the alarm tab is shown, an alarm also turns the screen on. Tapping the
 * notification brings MainActivity, which opens the alarm tab.
 */
public class GetPushAlarmService extends Service {
    private static final int POLL_MS = 3000;
    /**
     * Volatile because the main thread writes it in onStartCommand and onDestroy while the poller
     * reads and clears it.
     */
    private volatile boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Further starts while a poller runs do not add a second thread.
        if (!running) {
            running = true;
            new Thread(poller).start();
        }
        // Not sticky: if the system kills the process, the service stays stopped until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The poller is not interrupted; it sees the flag at its next check, up to one interval
        // later.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final Runnable poller = new Runnable() {
        @Override
        public void run() {
            String imsi = Utils.GetIMSI(GetPushAlarmService.this);
            while (running && Constants.isPcNeedStop) {
                List<TAlarmMessage> alarms = Utils.getClient().GetPushAlarm(imsi);
                if (!alarms.isEmpty()) {
                    // Only the last alarm of a batch is shown: with three returned, alarms.get(2)
                    // is notified and the other two are not.
                    notifyAlarm(alarms.get(alarms.size() - 1));
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Clearing the flag lets a later start launch a new poller once this loop has ended,
            // for example after the next login.
            running = false;
            stopSelf();
        }
    };

    private void notifyAlarm(TAlarmMessage alarm) {
        SpUtil sp = SpUtil.getInstance(this);
        if (sp.getNoDisturb()) {
            return;
        }
        if (Constants.isInAlarmMode) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // The wake lock times out after 3000 ms, so it needs no explicit release.
            pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "eyehd:alarm").acquire(3000);
        }
        boolean vibrate = sp.getVibration();
        boolean sound = sp.getNotificationSound();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's vibration and sound are fixed once made, so each pair has its own channel.
            String id = "alarm" + (vibrate ? "_vibrate" : "") + (sound ? "_sound" : "");
            NotificationChannel channel = new NotificationChannel(id, getString(R.string.alarm_msg), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(vibrate);
            if (!sound) {
                // A channel plays the default sound unless its sound is set to none.
                channel.setSound(null, null);
            }
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(this, id);
        } else {
            builder = new Notification.Builder(this)
                    .setDefaults((vibrate ? Notification.DEFAULT_VIBRATE : 0) | (sound ? Notification.DEFAULT_SOUND : 0));
        }
        // NEW_TASK is needed to start an activity from a service context.
        Intent open = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.drawable.nav_alarms)
                .setContentTitle(alarm.sDevName)
                .setContentText(AlarmInfoAdapter.getTypeName(this, alarm.iAlarmType))
                .setWhen(alarm.lTime)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The fixed id 1 makes each alarm replace the previous notification.
        nm.notify(1, builder.build());
    }
}
