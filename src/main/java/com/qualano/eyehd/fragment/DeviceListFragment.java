/*
 * Reads the account's devices once the view exists, flattens each device and its channels into one
 * list of names, and keeps beside it a list of the channel lists each row hands over. On a tap the
 * row's channels go to the playback screen or to the live preview, depending on which container
 * holds this list. names and rows always grow together in onSuccess, so one list position indexes
 * both.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.ChoiceMode;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.exception.DeviceException;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.DeviceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account's devices, each followed by its channels. A tapped device hands all its channels to
 * the live preview while it is shown, a tapped channel itself; the list beside the playback grid
 * hands them to the playback instead. With the argument "choiceMode"
 * SINGLE the first of them goes into the selected window; otherwise (MULTIPLE) they fill the grid
 * from the first window.
 */
public class DeviceListFragment extends BaseFrg implements AdapterView.OnItemClickListener {
    protected ListView listView;
    /** Per row, the channels it hands over. */
    protected List<List<Device>> rows = new ArrayList<List<Device>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        load();
        return listView;
    }

    /**
     * getDeviceList reports back through onSuccess with the devices; for each device the channels
     * come straight back from getChanelList as its return value.
     */
    protected void load() {
        DeviceHelper.getInstance().getDeviceList(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                List<String> names = new ArrayList<String>();
                for (Device dev : (List<Device>) result) {
                    List<Device> channels = new ArrayList<Device>();
                    // A device whose channels fail to load keeps this empty list, so its row still
                    // appears but hands over nothing.
                    try {
                        channels = DeviceHelper.getInstance().getChanelList(dev, null, null, new LoadListenerImpl());
                    } catch (DeviceException e) {
                        e.printStackTrace();
                    }
                    names.add(dev.getDevicename());
                    // The device row carries all its channels and each channel row after it
                    // carries a one-element list: a device with channels A and B gives rows [A,
                    // B], [A], [B] at positions 0, 1 and 2.
                    rows.add(channels);
                    for (Device channel : channels) {
                        names.add("    " + channel.getDevicename());
                        rows.add(Collections.singletonList(channel));
                    }
                }
                show(names);
            }
        }, getActivity(), true);
    }

    /** Shows the rows' names; the preview, playback and device tabs may now open. */
    protected void show(List<String> names) {
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.collect_folder_item, R.id.tv_floder_name, names));
        Constants.isHaveGetDevList = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Device> channels = rows.get(position);
        // The same list class sits in two containers, and the id of the one holding this instance
        // picks the receiver.
        if (getId() == R.id.ll_dev_list_fragment_playback) {
            PlaybackFragment.mPlaybackFragment.getDeviceListFromLeftList(channels);
            return;
        }
        PreviewFragment preview = PreviewFragment.mPreviewFragment;
        if (channels.isEmpty() || preview == null || preview.isHidden()) {
            return;
        }
        // Without arguments, or with any mode other than SINGLE, the tap takes the MULTIPLE path
        // below.
        if (getArguments() != null && getArguments().getSerializable("choiceMode") == ChoiceMode.SINGLE) {
            preview.getDeviceFromLeftList(channels);
        } else {
            // The grid goes back to its first page before it is filled, so the channels land from
            // the first window on.
            preview.restoreFirstPage();
            preview.getDeviceListFromLeftList(channels);
        }
    }
}
