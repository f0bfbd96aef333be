/*
 * Builds the PTZ panel in code and sends each touch to the parent PreviewFragment, so it works
 * only inside one. Direction buttons carry their command byte as a tag and send it on press and
 * MD_STOP on release. Lens buttons carry only an id and leave the choice of command to
 * parent.excuteCommand. The two preset buttons send the picker's number with the set or call
 * command.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;

/**
 * The PTZ side panel that the bottom bar's PTZ button shows in rl_cloud: direction buttons that
 * turn the camera of the selected window while they are held, the lens buttons (zoom, focus, iris)
 * and presets. Every command goes through the parent PreviewFragment, which sends it only while
 * that window plays.
 */
public class CloudPtzFrg extends BaseFrg implements View.OnTouchListener, View.OnClickListener {
    /** SetPtzEx commands, Pelco-D's preset opcodes: keep the current view under a number, turn to it. */
    private static final int PRESET_SET = 3;
    private static final int PRESET_CALL = 7;
    /**
     * Kept in step with DIRECTION_ICONS by index; the order Up, Left, Right, Down is what
     * onCreateView's row rule expects.
     */
    private static final byte[] DIRECTIONS = {PreviewFragment.MD_UP, PreviewFragment.MD_LEFT, PreviewFragment.MD_RIGHT,
            PreviewFragment.MD_DOWN};
    private static final int[] DIRECTION_ICONS = {R.drawable.ptz_up, R.drawable.ptz_left, R.drawable.ptz_right,
            R.drawable.ptz_down};
    /**
     * Kept in step with LENS_ICONS by index and read in pairs, so each pair's two buttons share a
     * row.
     */
    private static final int[] LENS_IDS = {R.id.iv_largefocallength, R.id.iv_smallfocallength, R.id.iv_near_focus,
            R.id.iv_farfocus, R.id.iv_largaperture, R.id.iv_samallaperture};
    private static final int[] LENS_ICONS = {R.drawable.live_btn_largefocallength_n, R.drawable.live_btn_smallfocallength_n,
            R.drawable.live_btn_nearfocus_n, R.drawable.live_btn_farfocus_n, R.drawable.live_btn_largaperture_n,
            R.drawable.live_btn_samallaperture_n};

    private NumberPicker npPreset;
    private Button btSetPreset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file is used and container is ignored; each row centres its buttons.
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // The direction pad: Up, then Left and Right, then Down.
        LinearLayout row = null;
        for (int i = 0; i < DIRECTIONS.length; i++) {
            // A new row starts at every index but 2, so Right joins Left: rows are [Up], [Left,
            // Right], [Down].
            if (i != 2) {
                row = addRow(panel);
            }
            // The Byte tag marks a direction button; onTouch tells the two kinds apart by whether
            // a tag is present.
            addButton(row, DIRECTION_ICONS[i]).setTag(DIRECTIONS[i]);
        }
        // The lens buttons in pairs: zoom, focus, iris.
        for (int i = 0; i < LENS_IDS.length; i++) {
            // A new row at each even index gives three rows of two: zoom, focus, iris.
            if (i % 2 == 0) {
                row = addRow(panel);
            }
            addButton(row, LENS_ICONS[i]).setId(LENS_IDS[i]);
        }
        npPreset = new NumberPicker(getActivity());
        // The picker offers preset numbers 1 to 255 and starts at 1.
        npPreset.setMinValue(1);
        npPreset.setMaxValue(255);
        panel.addView(npPreset);
        row = addRow(panel);
        btSetPreset = new Button(getActivity());
        btSetPreset.setText(R.string.preset_set);
        btSetPreset.setOnClickListener(this);
        row.addView(btSetPreset);
        Button btCallPreset = new Button(getActivity());
        btCallPreset.setText(R.string.preset_call);
        btCallPreset.setOnClickListener(this);
        row.addView(btCallPreset);
        return panel;
    }

    private LinearLayout addRow(LinearLayout panel) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER);
        panel.addView(row);
        return row;
    }

    private ImageView addButton(LinearLayout row, int icon) {
        ImageView button = new ImageView(getActivity());
        button.setImageResource(icon);
        button.setOnTouchListener(this);
        row.addView(button);
        return button;
    }

    /** A direction turns the camera from press to release; a lens button acts the same way through the parent. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PreviewFragment parent = (PreviewFragment) getParentFragment();
        // CANCEL counts as a release, so the camera also stops when a parent view takes over the
        // gesture.
        boolean isEnd = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        // Moves are ignored. Returning true for the down event is what makes the matching up or
        // cancel come back to this listener.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || isEnd) {
            // Lens buttons have no tag, so the parent works out their command from the view
            // itself.
            if (v.getTag() == null) {
                parent.excuteCommand(v, isEnd);
            } else {
                // The stored tag is a boxed Byte and is unboxed back to the byte command; a
                // release always sends MD_STOP.
                parent.ExcuteCloudCommand(isEnd ? parent.MD_STOP : (Byte) v.getTag());
            }
        }
        return true;
    }

    /**
     * Only the two preset buttons use this listener, so any click that is not on btSetPreset is
     * the call button.
     */
    @Override
    public void onClick(View v) {
        ((PreviewFragment) getParentFragment()).ExcutePresetCommand(v == btSetPreset ? PRESET_SET : PRESET_CALL,
                npPreset.getValue());
    }
}
