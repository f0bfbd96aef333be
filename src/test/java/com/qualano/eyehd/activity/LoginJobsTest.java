/*
 * Runs the login screen's jobs against the client: each test starts with empty preferences and an
 * account registered on the shared client, drives the screens through their views, and reads the
 * outcome from the started activity and service queues, the latest toast and SpUtil. assertOpened
 * takes the next started activity off the queue, so each call checks one start.
 */
package com.qualano.eyehd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualano.eyehd.R;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.service.GetPushAlarmService;
import com.qualano.eyehd.service.LoadDeviceService;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs against the platform stand-in: cloud login, auto login, register, reset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Remembered users and check boxes would otherwise carry from one test into the next.
        app.getSharedPreferences("eyehd", Context.MODE_PRIVATE).edit().clear().commit();
        AndroidApplication.getInstance().getPc().Register(Utils.getConfigPath(app), "alice", "secret");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void login(LoginActivity a, String name, String pwd) {
        type(a, R.id.et_username_login, name);
        type(a, R.id.et_password_login, pwd);
        a.findViewById(R.id.bt_login_new).performClick();
    }

    /**
     * Consumes one entry from the started-activity queue of the given activity.
     */
    private static void assertOpened(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cloudLoginStartsServicesStoresUserAndOpensAllTabs() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login(login, "alice", "secret");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The push service is started before the device loader, in that order.
        assertEquals(GetPushAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LoadDeviceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A cloud login stores the name and password in the preferences.
        assertEquals("alice", SpUtil.getInstance(app).getUserName());
        assertEquals("secret", SpUtil.getInstance(app).getPassword());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cloud login shows the alarm tab, unlike the free login.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_alarm).getVisibility());
    }

    @Test
    public void cloudLoginRefusesBadInputWithMessage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login(login, "alice", "wrong");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        login(login, "bob", "secret");
        assertEquals("User bob does not exist", ShadowToast.getTextOfLatestToast());
        // A name of one space counts as no name, so the name is checked after trimming.
        login(login, " ", "secret");
        assertEquals(login.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        login(login, "alice", "");
        assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
        // With no active network even correct credentials are refused; this comes last because it
        // leaves the network off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(login, "alice", "secret");
        assertEquals(login.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts opened the main screen or closed the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberAndAutoLoginBoxesFollowEachOther() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        CheckBox remember = (CheckBox) login.findViewById(R.id.cb_remember_pass);
        CheckBox auto = (CheckBox) login.findViewById(R.id.cb_auto_login);
        // Turning on auto login also turns on remember, and both are saved.
        auto.performClick();
        assertTrue(remember.isChecked());
        assertTrue(SpUtil.getInstance(app).getRemenberPass() && SpUtil.getInstance(app).getAutoLogin());
        // Turning off remember also turns off auto login, and both are cleared.
        remember.performClick();
        assertFalse(auto.isChecked());
        assertFalse(SpUtil.getInstance(app).getRemenberPass() || SpUtil.getInstance(app).getAutoLogin());
    }

    @Test
    public void autoLoginOnNextStartButNotRightAfterLogout() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Auto login is on before the first login by hand.
        login.findViewById(R.id.cb_auto_login).performClick();
        login(login, "alice", "secret");
        assertOpened(login, MainActivity.class);

        // Resetting the flag plays a fresh start of the app; the auto login sets it again.
        Constants.isPcNeedStop = false; // a new start of the app
        login = Robolectric.setupActivity(LoginActivity.class);
        assertOpened(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(Constants.isPcNeedStop);

        // Logout from the main screen: the next login screen fills the fields and waits.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 6 of the main screen logs out and opens the login screen.
        main.switchContent(6);
        assertOpened(main, LoginActivity.class);
        shadowOf(main).clearNextStartedActivities(); // the main screen's permission request
        // Right after a logout the login screen fills the saved fields but does not log in by
        // itself.
        login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("alice", text(login, R.id.et_username_login));
        assertEquals("secret", text(login, R.id.et_password_login));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A login by hand turns auto login back on for the start after it.
        login.findViewById(R.id.bt_login_new).performClick();
        assertOpened(login, MainActivity.class);
        // The start after that manual login logs in automatically again.
        login = Robolectric.setupActivity(LoginActivity.class);
        assertOpened(login, MainActivity.class);
    }

    @Test
    public void registerCreatesAccountAndFillsLoginForm() {
        // The controller is kept so that the same login screen can later receive the register
        // screen's intent.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.tv_register).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        type(register, R.id.et_username_register, "carol");
        type(register, R.id.et_password_register, "pw1");
        register.findViewById(R.id.bt_register).performClick();
        assertTrue(register.isFinishing());

        // The register screen's intent reaches the paused login through newIntent, which fills the
        // form with the new account.
        controller.pause().newIntent(shadowOf(register).getNextStartedActivity()).resume();
        assertEquals("carol", text(login, R.id.et_username_login));
        assertEquals("pw1", text(login, R.id.et_password_login));
        login.findViewById(R.id.bt_login_new).performClick();
        assertOpened(login, MainActivity.class);
    }

    @Test
    public void registerRefusesExistingName() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.et_username_register, "alice");
        type(register, R.id.et_password_register, "other");
        register.findViewById(R.id.bt_register).performClick();
        // An existing name is refused with a message and the register screen stays open.
        assertEquals("User name alice already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotPasswordSetsNewPasswordOfTypedUser() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_username_login, "alice");
        // The reset screen receives the name typed on the login screen.
        login.findViewById(R.id.tv_loss_password).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        FogotPassActivity reset = Robolectric.buildActivity(FogotPassActivity.class, open).setup().get();
        assertEquals("alice", text(reset, R.id.et_username_fogot));
        type(reset, R.id.et_password_fogot, "fresh");
        reset.findViewById(R.id.bt_reset_password).performClick();
        assertTrue(reset.isFinishing());

        // After the reset the old password is refused and the new one works.
        login(login, "alice", "secret");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        login(login, "alice", "fresh");
        assertOpened(login, MainActivity.class);
    }

    @Test
    public void forgotPasswordRefusesUnknownUser() {
        // The name reaches the reset screen only through the username extra.
        Intent open = new Intent(app, FogotPassActivity.class).putExtra("username", "bob");
        FogotPassActivity reset = Robolectric.buildActivity(FogotPassActivity.class, open).setup().get();
        type(reset, R.id.et_password_fogot, "fresh");
        reset.findViewById(R.id.bt_reset_password).performClick();
        assertEquals("User bob does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void backKeyLeavesTheApp() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The back key on the login screen finishes it instead of going to another screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }
}
