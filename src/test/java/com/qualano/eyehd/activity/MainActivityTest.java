/*
 * Drives the main screen end to end under Robolectric, always reaching it through the login
 * screen: either free login or a cloud account "ann" registered beforehand. Each test then clicks
 * tabs, sends intents, connectivity broadcasts, touches and key events, and checks which fragment
 * slot is visible, the title text and the tab highlight. setUp puts back the static flags, device
 * lists and the static dialog guard that earlier tests leave behind, and starts a local HTTP
 * server whose /version.json reply is whatever versionJson holds when the request arrives. Posted
 * work runs only when the paused main looper is idled, and waitFor also lets real threads run.
 * After a cloud login the alarm page takes slot 3, so the files and settings slots shift up by
 * one.
 */
package com.qualano.eyehd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.qualano.eyehd.R;
import com.qualano.eyehd.TestNetwork;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.fragment.AlarmSettingFragment;
import com.qualano.eyehd.fragment.BaseWindowFragment;
import com.qualano.eyehd.fragment.ConfigFragment;
import com.qualano.eyehd.fragment.DeviceManagementFragment;
import com.qualano.eyehd.fragment.FileManagerFragment;
import com.qualano.eyehd.fragment.MenuFragment;
import com.qualano.eyehd.fragment.PlaybackFragment;
import com.qualano.eyehd.fragment.PreviewFragment;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.service.LoadDeviceService;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.DeviceManager;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainActivityTest {
    /**
     * Background colours of a highlighted and a plain tab icon, compared with the ColorDrawable
     * colour that color() reads.
     */
    private static final int SELECTED = Color.parseColor("#054B7B");
    private static final int NORMAL = Color.parseColor("#076CB0");
    private Application app;
    private LoginActivity login;
    private HttpServer server;
    /**
     * Read at request time, so a test can change the reply between two launches of the activity.
     */
    private String versionJson;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Starting on Wi-Fi keeps the mobile-data warning from appearing when the main screen
        // opens.
        TestNetwork.set(ConnectivityManager.TYPE_WIFI);
        // These Constants, DeviceManager and AndroidApplication fields are static and outlive a
        // test in the same process, so each is set back to its starting value.
        Constants.isHaveGetDevList = false;
        Constants.isClickedContinue = false;
        Constants.isClickedContinueInPreview = false;
        Constants.isCliekedCancel = false;
        Constants.toPreviewDeviceList = null;
        DeviceManager.dlist = new ArrayList<Device>();
        AndroidApplication.deviceMap.clear();
        // The dialog guard is static and stays set while a dialog of an earlier test is open.
        Field builder = MainActivity.class.getDeclaredField("builder");
        builder.setAccessible(true);
        builder.set(null, null);
        // Port 0 lets the system pick a free port; tests read it back through
        // server.getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Contexts match by path prefix, so a request for /missing.json finds no handler and gets
        // the server's not-found reply.
        server.createContext("/version.json", ex -> {
            byte[] body = versionJson.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Runs every task already posted to the paused main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, giving background threads time. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 100 rounds of 50 ms real sleep plus 100 ms of looper time, about 5 s of wall
        // time and 10 s of simulated time.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop so that a timeout fails the test instead of passing
        // quietly.
        assertTrue(done.call());
    }

    /** A cloud account "ann" holding one camera with two channels. */
    private Device cloudAccountWithCamera() {
        // Registers and logs in so that addDevice stores the camera under the account, then logs
        // out and clears the cached map so the test's own login has to load it again.
        PlayerClient pc = AndroidApplication.getInstance().getPc();
        pc.Register(Utils.getConfigPath(app), "ann", "pw1");
        pc.Login(Utils.getConfigPath(app), "ann", "pw1");
        Device cam = new Device(false, null, "Gate", "203.0.113.10", 5813, 1009, 2, "admin", "", 2);
        DeviceHelper.getInstance().addDevice(cam, new LoadListenerImpl(), app, 1);
        pc.Logout();
        AndroidApplication.deviceMap.clear();
        return cam;
    }

    /** Logs in on the login screen (free login, or "ann" with auto login) and opens what it starts. */
    private MainActivity openMain(boolean local) {
        // Kept in a field because the device-loading service is started from the login screen, and
        // one test reads it from there.
        login = Robolectric.setupActivity(LoginActivity.class);
        if (local) {
            login.findViewById(R.id.tv_free_log).performClick();
        } else {
            ((EditText) login.findViewById(R.id.et_username_login)).setText("ann");
            ((EditText) login.findViewById(R.id.et_password_login)).setText("pw1");
            login.findViewById(R.id.cb_auto_login).performClick();
            login.findViewById(R.id.bt_login_new).performClick();
        }
        // MainActivity is built from the very intent the login screen started, as a real launch
        // would be; setup runs create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        idle();
        return main;
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Throws ClassCastException if the view's background is not a plain ColorDrawable.
     */
    private static int color(MainActivity main, int id) {
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString();
    }

    private static void back(MainActivity main) {
        // Sends only the key-down event of Back straight to the activity and then runs what it
        // posted.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static int settingIcon(MainActivity main) {
        // getCreatedFromResId gives the resource the icon was inflated from, which tells the
        // new-version icon from the plain one.
        return shadowOf(((ImageView) main.findViewById(R.id.iv_setting_main)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchContentTitleAndHighlight() {
        MainActivity main = openMain(true);
        click(main, R.id.rl_config);
        assertTrue(main.getFrg(4) instanceof ConfigFragment && main.getFrg(4).isVisible());
        assertFalse(main.getFrg(0).isVisible());
        assertEquals(app.getString(R.string.localesetting_menu), title(main));
        assertEquals(SELECTED, color(main, R.id.iv_setting_main));
        assertEquals(NORMAL, color(main, R.id.iv_preview_main));

        click(main, R.id.rl_file);
        assertTrue(main.getFrg(3) instanceof FileManagerFragment && main.getFrg(3).isVisible());
        assertFalse(main.getFrg(4).isVisible());
        assertEquals(app.getString(R.string.filemanager_menu), title(main));
        assertEquals(SELECTED, color(main, R.id.iv_file_main));
        assertEquals(NORMAL, color(main, R.id.iv_setting_main));

        // A local login has no alarm page: an alarm's intent leaves the file page in slot 3 as it is.
        main.onNewIntent(new Intent(app, MainActivity.class));
        idle();
        assertTrue(main.getFrg(3) instanceof FileManagerFragment && main.getFrg(3).isVisible());
        assertEquals(app.getString(R.string.filemanager_menu), title(main));

        // toPreview brings slot 0 and its title back without a tab click.
        main.toPreview();
        idle();
        assertTrue(main.getFrg(0).isVisible());
        assertEquals(app.getString(R.string.real_preview_menu), title(main));
    }

    @Test
    public void cloudLoginKeepsTheAlarmSlotBeforeFilesAndSettings() {
        cloudAccountWithCamera();
        MainActivity main = openMain(false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_alarm).getVisibility());
        click(main, R.id.rl_file);
        assertTrue(main.getFrg(4) instanceof FileManagerFragment);
        click(main, R.id.rl_config);
        assertTrue(main.getFrg(5) instanceof ConfigFragment && main.getFrg(5).isVisible());
    }

    @Test
    public void loginLoadsDevicesWhichOpensTheGatedTabs() {
        Device cam = cloudAccountWithCamera();
        MainActivity main = openMain(false);
        // Cleared after login so that the device tab counts as locked even if the login already
        // read a list.
        Constants.isHaveGetDevList = false; // as before any device list is read
        click(main, R.id.rl_device);
        // While the list is unread the device tab opens nothing: slot 2 stays empty and the title
        // stays on preview.
        assertNull(main.getFrg(2));
        assertEquals(app.getString(R.string.real_preview_menu), title(main));

        Intent started;
        // Skips the other services the login screen started until it reaches LoadDeviceService; if
        // that one never started, getNextStartedService returns null and the loop ends in a
        // NullPointerException.
        do {
            started = shadowOf(login).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LoadDeviceService.class.getName()));
        // Runs the service on the test thread with flags 0 and start id 1, so its results can be
        // asserted right after.
        Robolectric.buildService(LoadDeviceService.class, started).create().startCommand(0, 1);
        assertEquals(1, DeviceManager.dlist.size());
        assertEquals("Gate", DeviceManager.dlist.get(0).getDevicename());
        String id = cam.getDeviceId();
        assertEquals("Gate", AndroidApplication.deviceMap.get(id).getDevicename());
        // Channel entries are keyed as the device id plus "-" and the channel number, so channel 2
        // of this camera is id + "-2", and each points back to its parent.
        assertEquals(id, AndroidApplication.deviceMap.get(id + "-2").getParentDevId());
        assertTrue(Constants.isHaveGetDevList);
        boolean told = false;
        // Only a broadcast that has the loaded action and is limited to the app's own package
        // counts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= LoadDeviceService.ACTION_DEVICES_LOADED.equals(sent.getAction())
                    && app.getPackageName().equals(sent.getPackage());
        }
        assertTrue(told);

        // Once isHaveGetDevList is set, the same click that did nothing before opens the device
        // page.
        click(main, R.id.rl_device);
        assertTrue(main.getFrg(2) instanceof DeviceManagementFragment && main.getFrg(2).isVisible());
        assertEquals(app.getString(R.string.devmmanager_menu), title(main));
        assertEquals(SELECTED, color(main, R.id.iv_device_main));
    }

    @Test
    public void mobileDataWarningContinuesOrStopsThePreview() throws Exception {
        // A one-channel camera added under local login; its channel list is what the preview
        // plays.
        Device cam = new Device(false, null, "Cam", "203.0.113.10", 5813, 1009, 1, "admin", "", 2);
        AndroidApplication.getInstance().getPc().LocalLogin(Utils.getConfigPath(app));
        DeviceHelper.getInstance().addDevice(cam, new LoadListenerImpl(), app, 1);
        Constants.toPreviewDeviceList = DeviceHelper.getInstance().getChanelList(cam, null, null, null);
        MainActivity main = openMain(true);

        // A switch to mobile data shows the warning, and its negative button means continue.
        TestNetwork.set(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(Constants.isClickedContinue);

        // Going back to Wi-Fi clears the continue choice, and the preview keeps running.
        TestNetwork.set(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(Constants.isClickedContinue);
        assertFalse(PreviewFragment.mAllStop);

        TestNetwork.set(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The next switch to mobile builds a fresh dialog; its positive button stops all playback,
        // which finishes off the main thread, hence waitFor.
        assertTrue(again != dialog && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> PreviewFragment.mAllStop);
    }

    @Test
    public void menuButtonOpensMenuWhoseItemsSwitchSlotsAndWhoseLastLogsOut() {
        cloudAccountWithCamera();
        MainActivity main = openMain(false);
        click(main, R.id.iv_menu);
        ListView menu = null;
        // Keeps the view of the last MenuFragment found; if there is none, menu stays null and
        // isShown throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            menu = f instanceof MenuFragment ? (ListView) f.getView() : menu;
        }
        assertTrue(menu.isShown());
        // Seven items, of which the last, at position 6, logs out.
        assertEquals(7, menu.getCount());

        // A tap beside the open menu closes it and leaves the page as it was.
        View screen = main.getWindow().getDecorView();
        // The screen is 1280 by 800 dp at mdpi, where dp equal pixels, so the tap at (900, 400)
        // falls beside the open menu.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 400, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 900, 400, 0));
        idle();
        assertFalse(menu.isShown());
        assertTrue(main.getFrg(0).isVisible());

        // Playback from the menu has the device list that its tab shows.
        main.toggle();
        menu.performItemClick(null, 1, 1);
        idle();
        ListView devices = (ListView) ((ViewGroup) main.findViewById(R.id.ll_dev_list_fragment_playback)).getChildAt(0);
        // Three rows: the camera and its two channels from cloudAccountWithCamera.
        assertEquals(3, devices.getCount());
        devices.performItemClick(null, 0, 0);
        click(main, R.id.iv_record_play);
        // Two seconds of looper time let playback start before the window label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View window = PlaybackFragment.mPlaybackFragment.getView().findViewById(R.id.device_name);
        assertEquals("Gate CH1  Playing", ((TextView) window).getText().toString());

        main.toggle();
        menu.performItemClick(null, 2, 2);
        idle();
        assertTrue(main.getFrg(2) instanceof DeviceManagementFragment && main.getFrg(2).isVisible());
        assertEquals(app.getString(R.string.devmmanager_menu), title(main));
        assertEquals(SELECTED, color(main, R.id.iv_device_main));
        assertFalse(menu.isShown());

        main.toggle();
        menu.performItemClick(null, 6, 6);
        idle();
        assertTrue(main.isFinishing());
        // After logout the player client has no nodes left.
        assertTrue(AndroidApplication.getInstance().getPc().GetNodeList(null).isEmpty());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities(); // the main screen's permission request
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        // The relaunched login screen starts nothing on its own, so the earlier auto login is not
        // repeated.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void versionCheckMarksTheSettingsButtonOnlyForAHigherCode() throws Exception {
        SpUtil sp = SpUtil.getInstance(app);
        sp.setVersionUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/version.json");
        // The server offers a code one above the installed one, for example 6 when 5 is installed,
        // which counts as newer.
        versionJson = "{\"versionCode\": " + (Utils.getAppVersionCode(app) + 1) + ", \"apkName\": \"eyehd-2.apk\"}";
        MainActivity main = openMain(true);
        waitFor(() -> settingIcon(main) == R.drawable.btn_main_setting_new);
        assertTrue(sp.getIsNeedVersionUpdate());
        assertEquals("eyehd-2.apk", app.getSharedPreferences("eyehd", 0).getString("apkName", null));

        // An equal code is not higher, so the next activity clears the stored mark and shows the
        // plain icon.
        versionJson = "{\"versionCode\": " + Utils.getAppVersionCode(app) + ", \"apkName\": \"eyehd-1.apk\"}";
        // Built without an intent; the version check runs again on this new activity.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !sp.getIsNeedVersionUpdate());
        assertEquals(R.drawable.btn_main_setting, settingIcon(next));
    }

    @Test
    public void failedVersionReadKeepsTheStoredMark() throws Exception {
        SpUtil sp = SpUtil.getInstance(app);
        // The missing path gets a not-found reply, so the mark stored before the launch has to
        // survive the failed read.
        sp.setVersionUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.json");
        sp.setIsNeedVersionUpdate(true);
        MainActivity main = openMain(true);
        waitFor(() -> settingIcon(main) == R.drawable.btn_main_setting_new);
        assertTrue(sp.getIsNeedVersionUpdate());
    }

    @Test
    public void settingsPageOpensAlarmSettingsAndBackUnwindsIt() {
        MainActivity main = openMain(true);
        click(main, R.id.rl_config);
        Fragment config = main.getFrg(4);
        TextView pageTitle = (TextView) config.getView().findViewById(R.id.tv_app_title_text);
        assertEquals(app.getString(R.string.localesetting_menu), pageTitle.getText().toString());
        config.getView().findViewById(R.id.tv_alarm_setting).performClick();
        idle();
        assertTrue(config.getChildFragmentManager().findFragmentById(R.id.config_content) instanceof AlarmSettingFragment);
        assertEquals(app.getString(R.string.alarm_setting), pageTitle.getText().toString());
        // The checkbox writes to SpUtil at once, with no save step.
        main.findViewById(R.id.cb_vibration).performClick();
        assertFalse(SpUtil.getInstance(app).getVibration());

        back(main);
        assertNull(config.getChildFragmentManager().findFragmentById(R.id.config_content));
        assertEquals(app.getString(R.string.localesetting_menu), pageTitle.getText().toString());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void filesPageListsSavedPicturesAndRecordingsNewestFirst() throws Exception {
        MainActivity main = openMain(true);
        // Modification times 60000 ms apart: b is one minute newer than a, and c later two minutes
        // newer.
        save(BaseWindowFragment.getAlbumDir(app), "D1-1_a.jpg", 1700000000000L);
        save(BaseWindowFragment.getVideoDir(app), "D1-1_b.mjpeg", 1700000060000L);
        click(main, R.id.rl_file);
        ListView list = (ListView) main.getFrg(3).getView();
        assertEquals(2, list.getCount());
        assertRow(list, 0, "D1-1_b.mjpeg", 1700000060000L);
        assertRow(list, 1, "D1-1_a.jpg", 1700000000000L);

        save(BaseWindowFragment.getAlbumDir(app), "D1-1_c.jpg", 1700000120000L);
        // Leaving the file tab and coming back reloads the list, and the same ListView object now
        // holds the third file at the top.
        click(main, R.id.rl_config);
        click(main, R.id.rl_file);
        assertEquals(3, list.getCount());
        assertRow(list, 0, "D1-1_c.jpg", 1700000120000L);
    }

    /**
     * Makes an empty file, creating missing folders, and sets the modification time that the file
     * list shows and sorts by.
     */
    private static void save(String dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        file.setLastModified(time);
    }

    private static void assertRow(ListView list, int position, String name, long time) {
        // With a null convertView the adapter inflates a fresh row for the position.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The expected date uses the same pattern and the default time zone, so it matches however
        // the test machine is set.
        assertEquals(new java.text.SimpleDateFormat(Utils.DATE_FORMAT).format(new java.util.Date(time)),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void backOnTheMainScreenLeavesTheApp() {
        MainActivity main = openMain(true);
        back(main);
        assertTrue(main.isFinishing());
    }
}
