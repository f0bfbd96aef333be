/*
 * Checks the login screen's launch and the free login without an account: the launcher shows the
 * form, and the free login finishes the login screen and opens the main screen on the preview tab
 * with the alarm tab hidden.
 */
package com.qualano.eyehd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qualano.eyehd.R;
import com.qualano.eyehd.fragment.PreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginActivityTest {

    @Test
    public void launcherShowsLoginForm() {
        // The same action and category the launcher would use to start the app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_username_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.bt_login_new).getVisibility());
    }

    @Test
    public void freeLoginOpensMainWithPreviewTab() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The free login needs no credentials.
        login.findViewById(R.id.tv_free_log).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the main screen's posted fragment work finish before the content frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof PreviewFragment);
        assertTrue(shown.isVisible());
        // Hidden in the free login; the cloud login in LoginJobsTest shows it.
        assertEquals(View.GONE, main.findViewById(R.id.rl_alarm).getVisibility());
    }
}
