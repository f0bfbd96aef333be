/*
 * Hosts the device tab's two panes, putting a fresh list and a fresh form into their containers
 * once the activity exists, and asks MainActivity to read the device list again whenever the tab
 * is shown after being hidden.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.app.BaseFrg;

/**
 * The device tab: the device list beside the form of the chosen device.
 */
public class DeviceManagementFragment extends BaseFrg {
    public static boolean isToCapture = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_management, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each call commits new pane fragments, replacing whatever the two containers held.
        super.onActivityCreated(savedInstanceState);
        // The panes go into the activity's FragmentManager, where MainActivity's callbacks find
        // them by their container ids.
        getFragmentManager().beginTransaction()
                .replace(R.id.left_fragment, new DevManagerLeftFrg())
                .replace(R.id.right_fragment, new DevManagerRightFrg())
                .commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged reports only changes between hidden and shown, so the first showing
        // relies on the panes added in onActivityCreated.
        super.onHiddenChanged(hidden);
        // A later visit only shows this page again: the list is read anew, which also lets the
        // tabs switch again.
        if (!hidden) {
            ((MainActivity) getActivity()).onDevListRefresh(false);
        }
    }
}
