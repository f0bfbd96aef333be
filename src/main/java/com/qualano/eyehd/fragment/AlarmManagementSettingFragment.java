/*
 * Lists the user's devices as expandable groups, with each device's channels as children, so a
 * channel can be picked to edit its alarm settings. Devices are loaded through DeviceHelper, and
 * the groups are then built from DeviceManager.dlist, both on first load and whenever the
 * devices-loaded broadcast arrives. Only one group stays expanded at a time. A group whose device
 * has a nonzero linktype cannot be expanded. Tapping a channel opens AlarmDetailsSettingFragment
 * for it in the parent's alarm_content container.
 */
package com.qualano.eyehd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.adapter.AlarmSettingAdapter;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.entity.Child;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.DeviceFolder;
import com.qualano.eyehd.entity.Group;
import com.qualano.eyehd.entity.User;
import com.qualano.eyehd.exception.DeviceException;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.service.LoadDeviceService;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.DeviceManager;
import com.qualano.eyehd.utils.LogUtils;
import com.qualano.eyehd.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagementSettingFragment extends BaseFrg implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener {
    private AlarmSettingAdapter adapter;
    private View mView;
    private User paramuser = null;
    private Device paramdevice = null;
    private List<Device> devicelist = null;
    private List<Device> collectDevices = null;
    private List<Group> groups = new ArrayList<Group>();
    private List<Group> collectGroups = new ArrayList<Group>();
    private ExpandableListView lvDevices;
    private List<DeviceFolder> folderList;
    private LoadDeviceReceiver loadDeviceReceiver = new LoadDeviceReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_list_alarm_setting, null);
        initView();
        initDeviceData();
        // The list is rebuilt whenever LoadDeviceService has read the devices again.
        IntentFilter filter = new IntentFilter(LoadDeviceService.ACTION_DEVICES_LOADED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and up, the not-exported flag keeps broadcasts from other apps out of this
            // receiver.
            getActivity().registerReceiver(loadDeviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(loadDeviceReceiver, filter);
        }


        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view registers the receiver
        // exactly once.
        getActivity().unregisterReceiver(loadDeviceReceiver);
    }

    private void initDeviceData() {
        // The result object is ignored; applyDataChange reads the devices from DeviceManager.dlist
        // instead.
        DeviceHelper.getInstance().getDeviceList(new LoadListenerImpl(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                applyDataChange();
            }

            @Override
            public void onFail() {
                super.onFail();
            }
        }, getActivity(), true);
    }

    private void initView() {

        initAppTitle(mView, getString(R.string.alarm_push), 5);

        lvDevices = (ExpandableListView) mView.findViewById(R.id.device_list);

        adapter = new AlarmSettingAdapter(getActivity(), 20);

        lvDevices.setOnChildClickListener(this);
        lvDevices.setOnGroupClickListener(this);
        lvDevices.setOnGroupCollapseListener(this);
        lvDevices.setOnGroupExpandListener(this);


    }

    /**
     * Rebuilds the device groups from DeviceManager.dlist and passes them to the adapter.
     */
    public void changeData() {
        folderList = DbService.getInstance(getActivity()).getFolders();
        devicelist = DeviceManager.dlist;

        // Cleared first so that a reload replaces the groups rather than appending to them.
        groups.clear();
        List<Device> childList = new ArrayList<Device>();

        for (int i = 0; i < devicelist.size(); i++) {

            Group group = new Group(devicelist.get(i), devicelist.get(i).getDevicename());
            try {
                Device dev = devicelist.get(i);

                // A null channel list skips groups.add, so that device is left out of the list; a
                // DeviceException still adds the group, keeping any children added before the
                // throw.
                childList = DeviceHelper.getInstance().getChanelList(dev, paramuser, paramdevice, new LoadListenerImpl());

                if (childList == null) {
                    continue;
                }

                for (int j = 0; j < childList.size(); j++) {
                    Device device = childList.get(j);
                    Child child = new Child(device);
                    child.addParent(group);
                    group.addChildrenItem(child);

                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
            groups.add(group);
        }

        collectGroups.clear();

        List<String> folderNameList = new ArrayList<String>();
        for (int i = 0; i < folderList.size(); i++) {
            DeviceFolder folder = folderList.get(i);
            // 此用户文件夹中的设备
            String folderName = folder.getName();
            String userName = SpUtil.getInstance(getActivity()).getUserName();
            DbService dbService = DbService.getInstance(getActivity());
            if (!dbService.getCollectedDevFromFolder(userName, folderName).isEmpty()) {
                Group group = new Group(null, folderName);
                collectGroups.add(group);
                folderNameList.add(folder.getName());
            }

        }

        adapter.updateGroups(groups);
    }


    public void applyDataChange() {
        LogUtils.i("applyDataChange");
        changeData();
        // The adapter is set again after the data is rebuilt, so the list redraws with the new
        // groups.
        lvDevices.setAdapter(adapter);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group, so at most one group is expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i)
                lvDevices.collapseGroup(i);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Child child = adapter.getChild(groupPosition, childPosition);
        Device device = child.getDevice();
        Bundle bundle = new Bundle();
        // Stored under the key "device", which AlarmDetailsSettingFragment.getIntentData reads
        // back.
        bundle.putSerializable("device", device);

        AlarmDetailsSettingFragment alarmDetailsSettingFragment = new AlarmDetailsSettingFragment();
        alarmDetailsSettingFragment.setArguments(bundle);
        ((BaseFrg) getParentFragment()).switchContent(R.id.alarm_content, alarmDetailsSettingFragment, true);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Group group = adapter.getGroup(groupPosition);
        Device device = group.getDevice();
        boolean unSupport = false;
        // Any linktype other than 0 is treated as unsupported; returning true consumes the click,
        // so the group does not expand and only the toast is shown.
        if (device.linktype != 0) {
            unSupport = true;
        }

        if (unSupport) {
            toast(R.string.alarm_IPDevice_unsupported);
        }
        return unSupport;
    }

    public class LoadDeviceReceiver extends BroadcastReceiver {

        /**
         * Runs on the devices-loaded broadcast and rebuilds the list from the latest device data.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.i("BroadcastReceiver onReceive");
            applyDataChange();
        }


    }
}
