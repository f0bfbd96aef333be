/*
 * Builds one grid window: a coloured frame, made by a state-dependent background seen through the
 * padding, around the given video layout, with a white one-line name label pinned to the bottom
 * over the video.
 */
package com.qualano.eyehd.widget.playwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualano.eyehd.R;

/**
 * One window of the grid. Child 0 is the video layout (id rl) whose first child is the picture;
 * over its bottom lies the label (id device_name). The frame shows in the selection colour while
 * the cell is selected.
 */
public class PlayCell extends RelativeLayout {
    private static final int FRAME = Color.parseColor("#3C3C3C");
    private static final int FRAME_SELECTED = Color.parseColor("#1979BA");

    public PlayCell(Context context, RelativeLayout rl, String name) {
        super(context);
        // The selected state must be added before the empty state set, because the drawable uses
        // the first entry that matches, and the empty set matches always.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(FRAME_SELECTED));
        background.addState(new int[0], new ColorDrawable(FRAME));
        setBackground(background);
        // A 2 dp border in pixels, for example 3 at density 1.5; the padding keeps the children
        // off the border so the frame shows.
        int border = Math.round(2 * getResources().getDisplayMetrics().density);
        setPadding(border, border, border, border);
        addView(rl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView label = new TextView(context);
        // The id lets other code find the label inside the cell.
        label.setId(R.id.device_name);
        label.setText(name);
        label.setTextColor(Color.WHITE);
        label.setShadowLayer(2, 1, 1, Color.BLACK);
        label.setSingleLine();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(label, lp);
    }
}
