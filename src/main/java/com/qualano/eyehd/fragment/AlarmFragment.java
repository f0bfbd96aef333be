/*
 * Hosts the alarm tab, which has two pages, the alarm messages and the per-device push settings,
 * swapped in the alarm_content container through the child fragment manager. Tapping a tab header
 * replaces the page and highlights that header. Hiding or showing the tab sets the global
 * alarm-mode flag and passes the change on to the page on display.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.ChoiceMode;
import com.qualano.eyehd.constants.Constants;

public class AlarmFragment extends BaseFrg implements View.OnClickListener {

    private View mView;

    private LinearLayout mLLAlarmMsg;
    private LinearLayout mLLAlarmPush;

    private AlarmFragment parent;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_alarm, null);


        mLLAlarmMsg = (LinearLayout) mView.findViewById(R.id.ll_alarm_msg);
        mLLAlarmPush = (LinearLayout) mView.findViewById(R.id.ll_alarm_push);


        mLLAlarmMsg.setOnClickListener(this);
        mLLAlarmPush.setOnClickListener(this);
        // The messages page is the one shown when the view is first created.
        switchFrg( new AlarmMsgFragment());

        return mView;
    }


    /**
     * Opens the channel picker in single-choice mode, marked as opened from the alarm tab, in the
     * same content container.
     */
    public void toSearchChannelFrg() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("choiceMode", ChoiceMode.SINGLE);
        bundle.putBoolean("isFromAlarm", true);

        SelectChannelFrg selectChannelFrg = new SelectChannelFrg();
        selectChannelFrg.setArguments(bundle);
        switchContent(R.id.alarm_content, selectChannelFrg, true);
    }

    /**
     * Each switch adds a back-stack entry, so Back returns to the earlier page; replace removes
     * the page currently in the container.
     */
    private void switchFrg(BaseFrg frg) {
        getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.alarm_content, frg).commit();
    }

    @Override
    public void onClick(View v) {
        if (parent == null) {
            parent = (AlarmFragment) getParentFragment();
        }

        switch (v.getId()) {

            case R.id.ll_alarm_msg:
                switchFrg(new AlarmMsgFragment());
                mLLAlarmMsg.setBackgroundResource(R.color.topreview_bg_pressed);
                mLLAlarmPush.setBackgroundResource(R.color.white);

                break;
            case R.id.ll_alarm_push:
                switchFrg( new AlarmManagementSettingFragment());
                mLLAlarmPush.setBackgroundResource(R.color.topreview_bg_pressed);
                mLLAlarmMsg.setBackgroundResource(R.color.white);

                break;
            default:
                break;
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //停止接收推送消息屏幕亮屏
            Constants.isInAlarmMode = false;
        } else {
            //启动接收推送消息屏幕亮屏
            Constants.isInAlarmMode = true;
        }
        // The page shown in alarm_content is told too, so the messages reload when the tab returns.
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.alarm_content);
        shown.onHiddenChanged(hidden);
    }
}
