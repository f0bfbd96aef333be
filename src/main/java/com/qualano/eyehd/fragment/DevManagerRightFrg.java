/*
 * Replaces the form in the detail container with a fresh AddDeviceFragment on every call, built
 * either with the chosen device and its list index as arguments or with empty arguments for a new
 * device.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;

/**
 * The right pane of the device tab: the device form, empty at first.
 */
public class DevManagerRightFrg extends BaseFrg {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devmanager_right, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // -1 lies outside every list index, so the first form shown is the empty one for adding a
        // device.
        updateRightView(-1);
    }

    /** Shows the device at index of the left list, or an empty form to add one for any other index. */
    public void updateRightView(int index) {
        AddDeviceFragment frg = new AddDeviceFragment();
        // The form checks new names against the list only when it has arguments.
        Bundle args = new Bundle();
        // An index past the end also gets the empty form: with 5 devices, index 5 adds a device.
        if (index >= 0 && index < DevManagerLeftFrg.devList.size()) {
            args.putSerializable("device", DevManagerLeftFrg.devList.get(index));
            args.putInt("dev_list_index", index);
        }
        frg.setArguments(args);
        switchContent(R.id.fl_dev_detail, frg, false);
    }
}
