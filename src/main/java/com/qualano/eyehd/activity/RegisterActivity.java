/*
 * Shows the registration layout; the form and its logic live in the fragment that the layout
 * declares.
 */
package com.qualano.eyehd.activity;

import android.os.Bundle;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseActivity;

/** Hosts RegisterFragment (named in its layout). */
public class RegisterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }
}
