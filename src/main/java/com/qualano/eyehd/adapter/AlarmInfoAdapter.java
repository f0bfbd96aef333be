package com.qualano.eyehd.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualano.eyehd.entity.MessageInfo;
import com.qualano.eyehd.entity.Mode;
import com.qualano.eyehd.listener.OnItemSelectorListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Alarm messages under date headers.
 */
public class AlarmInfoAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private List<MessageInfo> data = new ArrayList<MessageInfo>();
    private Mode mode;
    private SparseArray<MessageInfo> selected = new SparseArray<MessageInfo>();
    private OnItemSelectorListener listener;

    public AlarmInfoAdapter(Context context, List<MessageInfo> data, Mode mode) {
        this.context = context;
        this.data = data;
        this.mode = mode;
    }

    public void setData(List<MessageInfo> data) {
        this.data = data;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(OnItemSelectorListener listener) {
        this.listener = listener;
    }

    public void handleClick(int position) {
    }

    public void clear() {
        selected.clear();
    }

    public void removeAllInfo() {
    }

    public void removeAlarmInfo(SparseArray<MessageInfo> sel) {
    }

    public void removeAlarmInfo(List<MessageInfo> list) {
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(context);
        tv.setText(getItem(position).getName());
        return tv;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return new TextView(context);
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
