/*
 * Shared activity base that fetches the SpUtil instance on creation and offers toast and
 * blank-check helpers. exit and logout do their work first and then call the listener's onSuccess
 * with null. initAppTitle writes into the title bar of whichever fragment is visible.
 */
package com.qualano.eyehd.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualano.eyehd.R;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.SpUtil;

/**
 * Base of the app's activities: toasts, leaving the app and logging out.
 */
public class BaseActivity extends FragmentActivity {
    protected ImageView ivMenu;
    protected ImageView ivBack;
    protected ImageView ivSave;
    protected SpUtil sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used so the preferences helper does not hold this activity.
        sp = SpUtil.getInstance(getApplicationContext());
    }

    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isEmpty(String s) {
        // Trims first, so null, empty and spaces-only strings all count as empty.
        return TextUtils.isEmpty(s == null ? null : s.trim());
    }

    /** Leaves the app from its current screen. */
    public void exit(LoadListenerImpl listener) {
        // The listener still runs after finish, while the activity is finishing.
        finish();
        listener.onSuccess(null);
    }

    /** Ends the session at the platform, then hands over to the listener. */
    public void logout(LoadListenerImpl listener) {
        AndroidApplication.getInstance().getPc().Logout();
        listener.onSuccess(null);
    }

    /** Sets the title bar text of the page that is showing. */
    public void initAppTitle(String title) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // getFragments may contain null entries, and hidden pages are skipped so a title
            // behind the visible one is not changed.
            View v = f == null || !f.isVisible() ? null : f.getView().findViewById(R.id.tv_app_title_text);
            if (v != null) {
                ((TextView) v).setText(title);
                return;
            }
        }
    }
}
