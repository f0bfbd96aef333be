package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;

public class PreviewDevFrag extends BaseFrg {
    public static void updatePicCollect() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container that MainActivity fills with the device list beside the preview.
        FrameLayout view = new FrameLayout(getActivity());
        view.setId(R.id.ll_dev_list_fragment);
        return view;
    }
}
