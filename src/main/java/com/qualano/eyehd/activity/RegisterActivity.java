package com.qualano.eyehd.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.qualano.eyehd.app.BaseActivity;

public class RegisterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
