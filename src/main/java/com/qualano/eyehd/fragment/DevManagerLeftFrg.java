/*
 * Lists the account's devices, loaded through DeviceHelper, and reports choices to the hosting
 * activity by index. devList and deviceNameList are static and kept in step by index, so they
 * outlive this fragment. deleteDevice removes a device, reloads the list and asks the activity for
 * an empty form.
 */
package com.qualano.eyehd.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's devices by name. A tap shows the device in the right pane; the add button shows
 * an empty form there.
 */
public class DevManagerLeftFrg extends BaseFrg {
    /**
     * The adapter is built on this list itself, so loadData refills it in place and calls
     * notifyDataSetChanged rather than replacing it.
     */
    public static List<String> deviceNameList = new ArrayList<String>();
    public static List<Device> devList = new ArrayList<Device>();
    private ArrayAdapter<String> adapter;

    public interface OnDevManagerLeftSelectedListener {
        /** index is the device's place in devList, or -1 to add a device. */
        void onAddDevSelected(int index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devmanager_left, container, false);
        // The hosting activity must implement OnDevManagerLeftSelectedListener, or this cast
        // throws while the view is being created.
        final OnDevManagerLeftSelectedListener listener = (OnDevManagerLeftSelectedListener) getActivity();
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, deviceNameList);
        ListView lv = (ListView) view.findViewById(R.id.lv_devmanager);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is also the index into devList, because names are added in devList's
                // order.
                listener.onAddDevSelected(position);
            }
        });
        view.findViewById(R.id.bt_add_dev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddDevSelected(-1);
            }
        });
        loadData(false);
        return view;
    }

    /** Reads the account's devices into devList and deviceNameList and shows them. */
    public void loadData(boolean isAll) {
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), isAll, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                // Both lists are cleared and refilled in place, because the adapter and other
                // screens hold these same list objects.
                devList.clear();
                devList.addAll((List<Device>) result);
                deviceNameList.clear();
                for (Device dev : devList) {
                    deviceNameList.add(dev.getDevicename());
                }
                adapter.notifyDataSetChanged();
                // The list is read, so the preview, playback and device tabs may switch again.
                Constants.isHaveGetDevList = true;
            }
        });
    }

    /** Removes the device at index from the platform and the list, and empties the form. */
    public void deleteDevice(int index, Context context) {
        // index must lie within devList; the -1 that stands for a new device cannot be passed
        // here.
        DeviceHelper.getInstance().deleteDevice(devList.get(index), new LoadListenerImpl(context) {
            @Override
            public void onSuccess(Object result) {
                toast(R.string.delete_succeed);
                // The list is reloaded so the deleted name goes away; onAddDevSelected(-1)
                // replaces the deleted device's form with an empty one.
                loadData(false);
                ((OnDevManagerLeftSelectedListener) getActivity()).onAddDevSelected(-1);
            }

            @Override
            public void onFail() {
                // On failure only a toast shows; the list and the form stay as they were.
                toast(R.string.delete_failed);
            }
        });
    }
}
