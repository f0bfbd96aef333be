/*
 * Builds the alarm search form from the P2P devices' channels and turns the user's choice into
 * arguments for SearchedAlarmMsgFragment. onCreateView fills the time fields, the type spinner and
 * a single-choice channel list. It keeps channels and names in two lists of the same order, so one
 * list position indexes both. search checks the choice and both times, then packs start, end, type
 * code and the one chosen channel into a Bundle and hands the new fragment to the parent's
 * switchContent.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.exception.DeviceException;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.DeviceManager;
import com.qualano.eyehd.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The alarm search form, which AlarmFragment opens in single choice: one channel of the P2P
 * devices, a time range (today by default) and an alarm type. Save shows the channel's messages
 * in SearchedAlarmMsgFragment in place of this page, so Back there returns to the messages.
 */
public class SelectChannelFrg extends BaseFrg {
    private View mView;
    private EditText etStart;
    private EditText etEnd;
    private Spinner spType;
    private ListView lvChannels;
    private List<Device> channels = new ArrayList<Device>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_select_channel, null);
        initAppTitle(mView, getString(R.string.select_channel), 12);
        etStart = (EditText) mView.findViewById(R.id.et_start_time);
        etEnd = (EditText) mView.findViewById(R.id.et_end_time);
        spType = (Spinner) mView.findViewById(R.id.sp_alarm_type);
        lvChannels = (ListView) mView.findViewById(R.id.lv_channels);

        // Locale.US keeps the date in plain ASCII digits whatever the phone's language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        setText(etStart, today + " 00:00:00");
        setText(etEnd, today + " 23:59:59");
        spType.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.alarm_type_names)));

        List<String> names = new ArrayList<String>();
        for (Device device : DeviceManager.dlist) {
            // Only linktype 0 devices are asked for channels; IP devices add nothing to the list.
            if (device.linktype != 0) {
                continue;
            }
            try {
                // The channel lists are read on the main thread while the view is built. A device
                // whose read throws DeviceException contributes no channels, and the other devices
                // still load.
                for (Device channel : DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl())) {
                    channels.add(channel);
                    names.add(channel.getDevicename());
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }
        lvChannels.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return mView;
    }

    private void search() {
        int position = lvChannels.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            toast(R.string.no_channel_selected);
            return;
        }
        if (Utils.strToDate(getText(etStart)) == null || Utils.strToDate(getText(etEnd)) == null) {
            toast(R.string.time_format_error);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("startTime", getText(etStart));
        bundle.putString("endTime", getText(etEnd));
        // The spinner shows alarm_type_names and the code is taken from alarm_type_codes at the
        // same index, so the two arrays must keep the same order and length.
        bundle.putInt("fileType", getResources().getIntArray(R.array.alarm_type_codes)[spType.getSelectedItemPosition()]);
        ArrayList<Device> selected = new ArrayList<Device>();
        // A one-element list, because the message page takes a list of devices under
        // selectedDevices.
        selected.add(channels.get(position));
        bundle.putSerializable("selectedDevices", selected);
        SearchedAlarmMsgFragment frg = new SearchedAlarmMsgFragment();
        frg.setArguments(bundle);
        // This page's back stack entry is removed before the messages page is shown, so the form
        // is not left beneath them.
        getFragmentManager().popBackStack();
        ((BaseFrg) getParentFragment()).switchContent(R.id.alarm_content, frg, true);
    }
}
