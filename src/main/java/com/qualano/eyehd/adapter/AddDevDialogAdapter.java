/*
 * Supplies the choices of a dialog list as plain text rows built in code. The row at
 * selectedPosition gets a coloured text so the current choice stands out.
 */
package com.qualano.eyehd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of the add-device pick list; the selected row is highlighted.
 */
public class AddDevDialogAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;
    /**
     * Public and mutable, so the dialog can move the highlight; it takes effect on the next
     * getView, after notifyDataSetChanged.
     */
    public int selectedPosition;

    public AddDevDialogAdapter(Context context, String[] items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView, which every row this adapter makes
        // is.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp converted to pixels, e.g. 24 px at density 2.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(18);
        tv.setText(items[position]);
        // Colour is set on every call, because a recycled row may still carry the highlight of
        // another position.
        tv.setTextColor(position == selectedPosition ? Color.parseColor("#076CB0") : Color.BLACK);
        return tv;
    }
}
