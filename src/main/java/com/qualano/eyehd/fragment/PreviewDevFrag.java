/*
 * Switches the device panel's list between three fragments and keeps the highlighted choice in
 * step with it. Each tap and each new view go through showList, which stores the number in
 * PreviewFragment.mDevClickNum, recolours the three choices and replaces the list container.
 * select alone only recolours. The static reference to the last created panel lets other screens
 * reset the highlight without holding the fragment themselves.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;

/**
 * The device panel beside the live preview: three choices above a list. The choice, kept in
 * PreviewFragment.mDevClickNum, puts the devices (1), the favourite channels (2) or the saved views
 * (3) into ll_dev_list_fragment, through the activity's fragment manager as MainActivity does.
 */
public class PreviewDevFrag extends BaseFrg implements View.OnClickListener {
    /**
     * Set in onCreateView to the latest instance; updatePicCollect does nothing until one has been
     * created.
     */
    private static PreviewDevFrag shown;
    private View[] choices;

    /** Marks the devices choice: the list has gone back to the devices. */
    public static void updatePicCollect() {
        if (shown != null) {
            shown.select(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_dev, container, false);
        choices = new View[] {view.findViewById(R.id.tv_preview_dev_devices), view.findViewById(R.id.tv_preview_dev_channels),
                view.findViewById(R.id.tv_preview_dev_pictures)};
        for (View choice : choices) {
            choice.setOnClickListener(this);
        }
        shown = this;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs for every new view, so the list that was chosen before comes back, for example
        // after the view is rebuilt.
        showList(PreviewFragment.mDevClickNum);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < choices.length; i++) {
            if (v == choices[i]) {
                // Choice index 0, 1 or 2 maps to list number 1, 2 or 3.
                showList(i + 1);
            }
        }
    }

    private void showList(int num) {
        PreviewFragment.mDevClickNum = num;
        select(num);
        // Any number other than 1 or 2 shows the saved views, while select highlights no choice
        // for a number outside 1 to 3; for example 4 shows the saved views with every choice
        // white.
        Fragment list = num == 1 ? new DeviceListFragment() : num == 2 ? new CollectChannelListFragment()
                : new CollectPictureListFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_dev_list_fragment, list).commit();
    }

    private void select(int num) {
        for (int i = 0; i < choices.length; i++) {
            choices[i].setBackgroundResource(i == num - 1 ? R.color.topreview_bg_pressed : R.color.white);
        }
    }
}
