/*
 * Lists the names of the saved views read from SpUtil. A tap hands the chosen name to the live
 * PreviewFragment, which restores that view.
 */
package com.qualano.eyehd.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qualano.eyehd.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved views (the windows' devices and the window count, saved under a name). A tapped view
 * is restored in the live preview.
 */
public class CollectPictureListFragment extends DeviceListFragment {
    private List<String> names = new ArrayList<String>();

    @Override
    protected void load() {
        // When nothing is stored, deSerialize's null leaves names as the empty list.
        Object saved = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getChannelPic());
        if (saved != null) {
            // An unchecked cast: the stored object is assumed to be a List of String, and a wrong
            // element type fails only when an element is read.
            names = (List<String>) saved;
        }
        show(names);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes names because show was given this same list. With no PreviewFragment
        // alive the tap does nothing.
        if (PreviewFragment.mPreviewFragment != null) {
            PreviewFragment.mPreviewFragment.toPreviewInChannelPic(names.get(position));
        }
    }
}
