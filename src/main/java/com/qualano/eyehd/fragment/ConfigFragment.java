/*
 * Shows the local-settings page with a single item that swaps the alarm settings into
 * config_content.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;

/**
 * The local-settings page. Its item opens the alarm notification settings on this page's own back
 * stack; Back (MainActivity.onKeyDown) unwinds that stack and restores this page's title.
 */
public class ConfigFragment extends BaseFrg implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        initAppTitle(view, getString(R.string.localesetting_menu), 5);
        view.findViewById(R.id.tv_alarm_setting).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The title is changed before the switch, and every click creates a new
        // AlarmSettingFragment.
        tvTitle.setText(R.string.alarm_setting);
        switchContent(R.id.config_content, new AlarmSettingFragment(), true);
    }
}
