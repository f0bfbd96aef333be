/*
 * Builds one list row per favourites folder from the database and hands the rows to
 * DeviceListFragment's list.
 */
package com.qualano.eyehd.fragment;

import com.qualano.eyehd.entity.DeviceFolder;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite folders. A tapped folder hands its collected channels to the live preview,
 * as a device does in the device list.
 */
public class CollectChannelListFragment extends DeviceListFragment {

    @Override
    protected void load() {
        DbService db = DbService.getInstance(getActivity());
        String user = SpUtil.getInstance(getActivity()).getUserName();
        List<String> names = new ArrayList<String>();
        // names and rows are appended in the same order, so entry i of each belongs to the same
        // folder.
        for (DeviceFolder folder : db.getFolders()) {
            names.add(folder.getName());
            rows.add(db.getCollectedDevFromFolder(user, folder.getName()));
        }
        show(names);
    }
}
