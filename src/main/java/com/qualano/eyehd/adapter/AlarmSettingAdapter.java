/*
 * Feeds an expandable list in which each Group is a device and its Child entries are that device's
 * channels. Groups arrive whole through updateGroups; ids are plain positions, so the list treats
 * them as unstable. Group rows flag devices with a non-zero linktype, and channel rows are
 * indented past the group name by the configured padding.
 */
package com.qualano.eyehd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.entity.Child;
import com.qualano.eyehd.entity.Group;
import com.qualano.eyehd.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices as groups with their channels as children. A group of an IP device (linktype not 0) says
 * that it has no alarm settings.
 */
public class AlarmSettingAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /** How far, in dp, a channel row is indented beyond its device's name. */
    private final int padding;
    private List<Group> groups = new ArrayList<Group>();

    public AlarmSettingAdapter(Context context, int padding) {
        this.context = context;
        this.padding = padding;
    }

    /**
     * Takes the caller's list as is, without copying, and redraws.
     */
    public void updateGroups(List<Group> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every Group must have a non-null children list, or counting throws.
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Child getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, which change whenever groups are replaced, so they are declared
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_alarm_group, parent, false);
        Group group = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getName());
        // Any linktype other than 0 shows the unsupported note; a recycled row is reset to hidden
        // for linktype 0.
        boolean ip = group.getDevice().linktype != 0;
        view.findViewById(R.id.tv_group_unsupported).setVisibility(ip ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_alarm_child, parent, false));
        // The group's name starts 40 dp in, after the expand indicator.
        tv.setPadding(DensityUtil.dip2px(context, 40 + padding), 0, 0, 0);
        // Channel rows show the channel's device name, not a separate label.
        tv.setText(getChild(groupPosition, childPosition).getDevice().getDevicename());
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
