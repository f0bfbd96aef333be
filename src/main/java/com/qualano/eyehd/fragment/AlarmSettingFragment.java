/*
 * Shows the alarm notification options as three checkboxes backed by SpUtil: vibration,
 * notification sound and no-disturb. Each box starts from its stored value, and every change is
 * written straight back. Turning no-disturb on clears and locks the other two; turning it off only
 * unlocks them.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.utils.SpUtil;

public class AlarmSettingFragment extends BaseFrg implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private View mView;
    private TextView tvTitle;
    private ConfigFragment parent;
    private CheckBox cbVibration;
    private CheckBox cbNotificationSound;
    private CheckBox cbNoDisturb;
    private boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_alarm_setting, null);
        initView();
        setListener();
        // Marks in Constants that this screen has been created; nothing here resets it.
        Constants.AlarmSettingFrg = true;
        return mView;
    }

    private void initView() {
        cbVibration = (CheckBox) mView.findViewById(R.id.cb_vibration);
        cbNotificationSound = (CheckBox) mView.findViewById(R.id.notification_sound);
        cbNoDisturb = (CheckBox) mView.findViewById(R.id.cb_no_disturb);
        cbVibration.setChecked(SpUtil.getInstance(getActivity()).getVibration());
        cbNotificationSound.setChecked(SpUtil.getInstance(getActivity()).getNotificationSound());
        cbNoDisturb.setChecked(SpUtil.getInstance(getActivity()).getNoDisturb());
        // A stored no-disturb keeps the other two boxes locked from the start, matching
        // onCheckedChanged.
        if (SpUtil.getInstance(getActivity()).getNoDisturb()) {
            cbNotificationSound.setEnabled(false);
            cbVibration.setEnabled(false);
        }

    }

    /**
     * Listeners are attached only after initView restores the stored values, so opening the screen
     * writes nothing back to SpUtil.
     */
    private void setListener() {
        cbVibration.setOnCheckedChangeListener(this);
        cbNotificationSound.setOnCheckedChangeListener(this);
        cbNoDisturb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_vibration:
                // setChecked with the box's own new state changes nothing, because CompoundButton
                // ignores an unchanged value; the preference write is what takes effect.
                cbVibration.setChecked(isChecked);
                SpUtil.getInstance(getActivity()).setVibration(isChecked);
                break;
            case R.id.notification_sound:
                cbNotificationSound.setChecked(isChecked);
                SpUtil.getInstance(getActivity()).setNotificationSound(isChecked);
                break;
            case R.id.cb_no_disturb:
                // Checking no-disturb unchecks vibration and sound, which fires this method for
                // those boxes too, so their false values are stored twice. Unchecking no-disturb
                // re-enables both boxes but leaves them off.
                if(isChecked){
                    cbVibration.setChecked(!isChecked);
                    SpUtil.getInstance(getActivity()).setVibration(!isChecked);
                    cbNotificationSound.setChecked(!isChecked);
                    SpUtil.getInstance(getActivity()).setNotificationSound(!isChecked);
                    cbNotificationSound.setEnabled(false);
                    cbVibration.setEnabled(false);
                }else{
                    cbNotificationSound.setEnabled(true);
                    cbVibration.setEnabled(true);
                }
                cbNoDisturb.setChecked(isChecked);
                SpUtil.getInstance(getActivity()).setNoDisturb(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
