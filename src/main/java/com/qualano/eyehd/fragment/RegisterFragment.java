/*
 * Checks the two fields, builds a User with the typed name and password plus the phone's IMSI and
 * config path, and passes it to UserHelper.register. The result arrives through the
 * LoadListenerImpl. On success it reopens the login screen with the new credentials as extras and
 * closes this activity; on failure it shows the platform's message.
 */
package com.qualano.eyehd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.LoginActivity;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.entity.User;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.UserHelper;
import com.qualano.eyehd.utils.Utils;

/**
 * The registration form: creates an account at the platform and hands its name and password
 * back to the login screen.
 */
public class RegisterFragment extends BaseFrg implements View.OnClickListener {
    public static boolean isFromLogintoRegister = false;
    private EditText etUsername;
    private EditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        initAppTitle(v, getString(R.string.register), 5);
        etUsername = (EditText) v.findViewById(R.id.et_username_register);
        etPassword = (EditText) v.findViewById(R.id.et_password_register);
        v.findViewById(R.id.bt_register).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // An empty name is reported before the password is checked, so only one message shows per
        // tap.
        if (isEmpty(etUsername)) {
            toast(R.string.input_username);
        } else if (isEmpty(etPassword)) {
            toast(R.string.input_pwd);
        } else {
            final User u = new User();
            u.setUsername(getText(etUsername));
            // The password is taken straight from the field rather than through getText.
            u.setPwd(etPassword.getText().toString());
            u.setImsi(Utils.GetIMSI(getActivity()));
            u.setConfigPath(Utils.getConfigPath(getActivity()));
            UserHelper.getInstance().register(u, new LoadListenerImpl(getActivity()) {
                @Override
                public void onSuccess(Object result) {
                    toast(R.string.register_succeed);
                    // LoginActivity is singleTask: it comes back through onNewIntent and fills
                    // its fields from these extras in onResume.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // These extra keys, spelled as they are, are the ones the login screen is
                    // handed.
                    intent.putExtra("isFromeRegister", true);
                    intent.putExtra("username", u.getUsername());
                    intent.putExtra("password", u.getPwd());
                    startActivity(intent);
                    // Finishing the host activity means Back on the login screen does not return
                    // to this form.
                    getActivity().finish();
                }

                @Override
                public void onFail(Object result) {
                    // The helper must pass a String here; any other type would throw
                    // ClassCastException.
                    toast((String) result);
                }
            });
        }
    }
}
