package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualano.eyehd.app.BaseFrg;
import android.content.Context;

import com.qualano.eyehd.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DevManagerLeftFrg extends BaseFrg {
    public static List<String> deviceNameList = new ArrayList<String>();
    public static List<Device> devList = new ArrayList<Device>();

    public interface OnDevManagerLeftSelectedListener {
        void onAddDevSelected(int index);
    }

    public void loadData(boolean isFirst) {
    }

    public void deleteDevice(int index, Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
