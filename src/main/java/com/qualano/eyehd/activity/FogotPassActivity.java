/*
 * Collects a user name and a new password, then asks UserHelper to reset the account's password.
 * The name field is prefilled from the launching intent. Both fields must be non-blank before the
 * request is built. On success the screen toasts and closes; on failure it shows the message it
 * was given.
 */
package com.qualano.eyehd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseActivity;
import com.qualano.eyehd.entity.User;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.UserHelper;
import com.qualano.eyehd.utils.Utils;

/**
 * Gives the account named by the "username" extra (editable) a new password at the platform.
 */
public class FogotPassActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUsername;
    private EditText etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fogot_pass);
        etUsername = (EditText) findViewById(R.id.et_username_fogot);
        etPassword = (EditText) findViewById(R.id.et_password_fogot);
        // A missing extra gives null, which leaves the field empty for the user to fill in.
        etUsername.setText(getIntent().getStringExtra("username"));
        findViewById(R.id.bt_reset_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = etUsername.getText().toString();
        String pwd = etPassword.getText().toString();
        // isEmpty trims first, so a name of only spaces is rejected here; the name itself is sent
        // untrimmed.
        if (isEmpty(name)) {
            toast(R.string.input_username);
        } else if (isEmpty(pwd)) {
            toast(R.string.input_pwd);
        } else {
            User u = new User();
            u.setUsername(name);
            u.setPwd(pwd);
            // The request also carries the app's config path from Utils, alongside the name and
            // the new password.
            u.setConfigPath(Utils.getConfigPath(this));
            UserHelper.getInstance().resetPassword(u, new LoadListenerImpl(this) {
                @Override
                public void onSuccess(Object result) {
                    toast(R.string.reset_password_succeed);
                    // Closing only after success leaves the form open, with its input, so the user
                    // can retry after a failure.
                    finish();
                }

                @Override
                public void onFail(Object result) {
                    // The failure result is cast to String, so resetPassword must report failures
                    // as a message text.
                    toast((String) result);
                }
            });
        }
    }
}
