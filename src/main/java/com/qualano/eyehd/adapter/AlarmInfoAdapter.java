/*
 * Feeds a sticky-header list of alarm messages, grouping rows by calendar day through getHeaderId.
 * Selection is kept in a SparseArray keyed by list position, toggled by handleClick and reported
 * to an OnItemSelectorListener. Any change to the data or removal clears that selection, because
 * positions would then point at other messages. Read state is not stored here: each bind asks
 * DbService whether the alarm is recorded.
 */
package com.qualano.eyehd.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.entity.MessageInfo;
import com.qualano.eyehd.entity.Mode;
import com.qualano.eyehd.listener.OnItemSelectorListener;
import com.qualano.eyehd.sqlite.DbService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Alarm messages under date headers: channel name, type and time; unread ones bold and dark, read
 * ones (DbService.getAlarm) grey. In Edit mode every row shows a box, and a tap toggles its
 * selection.
 */
public class AlarmInfoAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    /**
     * Holds the caller's list itself, so removeAllInfo and removeAlarmInfo change that list too.
     */
    private List<MessageInfo> data = new ArrayList<MessageInfo>();
    private Mode mode;
    /** The selected messages by position; the same object goes to the listener every time. */
    private SparseArray<MessageInfo> selected = new SparseArray<MessageInfo>();
    private OnItemSelectorListener listener;

    public AlarmInfoAdapter(Context context, List<MessageInfo> data, Mode mode) {
        this.context = context;
        this.data = data;
        this.mode = mode;
    }

    /** The name of an alarm type code, or the code itself when it has none. */
    public static String getTypeName(Context context, int type) {
        int[] codes = context.getResources().getIntArray(R.array.alarm_type_codes);
        for (int i = 1; i < codes.length; i++) {
            if (codes[i] == type) {
                return context.getResources().getStringArray(R.array.alarm_type_names)[i];
            }
        }
        return String.valueOf(type);
    }

    /** New data clears the selection, which is kept by position. */
    public void setData(List<MessageInfo> data) {
        // Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
        this.data = data;
        selected.clear();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(OnItemSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * A tap on an unselected row adds it and a second tap removes it. With rows 2 and 5 selected,
     * tapping 5 leaves one entry and the listener hears size 1.
     */
    public void handleClick(int position) {
        if (selected.get(position) == null) {
            selected.put(position, getItem(position));
        } else {
            selected.remove(position);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(selected.size(), selected);
        }
    }

    /** Clears the selection only. */
    public void clear() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void removeAllInfo() {
        data.clear();
        clear();
    }

    /**
     * Flattens the selection into a list and removes those messages through the list overload.
     */
    public void removeAlarmInfo(SparseArray<MessageInfo> sel) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        for (int i = 0; i < sel.size(); i++) {
            list.add(sel.valueAt(i));
        }
        removeAlarmInfo(list);
    }

    /** list may be the adapter's own data. */
    public void removeAlarmInfo(List<MessageInfo> list) {
        // A copy is passed, so when list is data itself the removal does not read the list it is
        // emptying. Messages are matched by MessageInfo.equals.
        data.removeAll(new ArrayList<MessageInfo>(list));
        clear();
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_alarm_info, parent, false);
        MessageInfo info = getItem(position);
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_alarm_select);
        // Rows are recycled, so visibility and checked state are set on every bind.
        cb.setVisibility(mode == Mode.Edit ? View.VISIBLE : View.GONE);
        cb.setChecked(selected.get(position) != null);
        // A message counts as unread while DbService has no stored alarm with its id.
        boolean unread = DbService.getInstance(context).getAlarm(info.getAlarmId()) == null;
        int[] ids = {R.id.tv_alarm_name, R.id.tv_alarm_type, R.id.tv_alarm_time};
        // Row times show only the clock time; the day is in the header above.
        String[] texts = {info.getName(), getTypeName(context, info.getType()),
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(info.getTime()))};
        // Name, type and time share the same bold or normal style and colour.
        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) view.findViewById(ids[i]);
            tv.setText(texts[i]);
            tv.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            tv.setTextColor(context.getResources().getColor(unread ? R.color.text_dark : R.color.text_grey));
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_alarm_header, parent, false));
        tv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(getItem(position).getTime())));
        return tv;
    }

    /** The day of the message, as yyyyMMdd. */
    @Override
    public long getHeaderId(int position) {
        // Formats the day as yyyyMMdd digits and parses them as a number, so all messages of one
        // day share an id and one header, and later days give larger ids.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(getItem(position).getTime())));
    }
}
