/*
 * Builds two stacked button groups in code and shows one at a time: window counts with stop all
 * and play all, or the six lens buttons. Clicks and presses go to the attached fragment, which
 * must be a PreviewFragment for the stop, play and lens buttons; the fragment reports state back
 * through operationListener, which only changes icons and visibility. attachFragment must be
 * called before the first click or touch.
 */
package com.qualano.eyehd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualano.eyehd.R;
import com.qualano.eyehd.fragment.BaseWindowFragment;
import com.qualano.eyehd.fragment.PreviewFragment;
import com.qualano.eyehd.listener.impl.SimpleOperationListener;

/**
 * The side bar of the full-screen preview, over the right edge of the grid: the window count
 * buttons and stop all or play all, or in PTZ mode the lens buttons (held down, they send the lens
 * command until released). Its listener only shows the state the fragment reports.
 */
public class VerticalMenuLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * The window arrays are parallel by index, as are the two lens arrays; a count's icon and
     * checked icon must sit at the same index as the count.
     */
    private static final int[] WINDOW_NUMS = {1, 4, 9, 16};
    private static final int[] WINDOW_ICONS = {R.drawable.btn_live_view_1, R.drawable.btn_live_view_4,
            R.drawable.btn_live_view_9, R.drawable.btn_live_view_16};
    private static final int[] WINDOW_ICONS_CHECKED = {R.drawable.btn_live_view_1_pre, R.drawable.btn_live_view_4_pre,
            R.drawable.btn_live_view_9_pre, R.drawable.btn_live_view_16_pre};
    private static final int[] LENS_IDS = {R.id.iv_largefocallength, R.id.iv_smallfocallength, R.id.iv_near_focus,
            R.id.iv_farfocus, R.id.iv_largaperture, R.id.iv_samallaperture};
    private static final int[] LENS_ICONS = {R.drawable.live_btn_largefocallength_n, R.drawable.live_btn_smallfocallength_n,
            R.drawable.live_btn_nearfocus_n, R.drawable.live_btn_farfocus_n, R.drawable.live_btn_largaperture_n,
            R.drawable.live_btn_samallaperture_n};

    private final LinearLayout windowGroup;
    private final LinearLayout lensGroup;
    private final ImageView[] windowButtons = new ImageView[WINDOW_NUMS.length];
    private final ImageView playAll;
    private final ImageView stopAll;
    private BaseWindowFragment fragment;

    /**
     * Handed out by getOperationListener so the fragment can mirror its state on this bar.
     */
    private final SimpleOperationListener operationListener = new SimpleOperationListener() {
        @Override
        public void operateWhichCheck(int num) {
            for (int i = 0; i < WINDOW_NUMS.length; i++) {
                // Checks the button whose count equals num and unchecks the rest; a num not in
                // WINDOW_NUMS leaves all unchecked.
                windowButtons[i].setImageResource(WINDOW_NUMS[i] == num ? WINDOW_ICONS_CHECKED[i] : WINDOW_ICONS[i]);
            }
        }

        @Override
        public void operateCloseOrPlay(boolean isPlaying) {
            // Exactly one of stop all and play all shows: stop while playing, play while stopped.
            stopAll.setVisibility(isPlaying ? VISIBLE : GONE);
            playAll.setVisibility(isPlaying ? GONE : VISIBLE);
        }

        @Override
        public void unFullScreen() {
            showCloudMode(false);
        }
    };

    public VerticalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(100, 0x32, 0x2D, 0x28));
        windowGroup = addGroup();
        lensGroup = addGroup();
        // Both groups take weight 1 of the height, but a GONE child takes no space, so the visible
        // group fills the bar.
        lensGroup.setVisibility(GONE);
        for (int i = 0; i < WINDOW_NUMS.length; i++) {
            windowButtons[i] = addButton(windowGroup, WINDOW_ICONS[i]);
            // The tag carries the window count that onClick reads back.
            windowButtons[i].setTag(WINDOW_NUMS[i]);
            windowButtons[i].setOnClickListener(this);
        }
        stopAll = addButton(windowGroup, R.drawable.selector_bottom_window_all_close_full);
        stopAll.setOnClickListener(this);
        playAll = addButton(windowGroup, R.drawable.selector_bottom_window_all_play_full);
        playAll.setOnClickListener(this);
        // Starts in the playing state, with stop all shown and play all hidden, as
        // operateCloseOrPlay(true) would leave it.
        playAll.setVisibility(GONE);
        for (int i = 0; i < LENS_IDS.length; i++) {
            ImageView lens = addButton(lensGroup, LENS_ICONS[i]);
            // Each lens button takes a fixed id, and excuteCommand receives the button itself.
            lens.setId(LENS_IDS[i]);
            lens.setOnTouchListener(this);
        }
    }

    public SimpleOperationListener getOperationListener() {
        return operationListener;
    }

    public void attachFragment(BaseWindowFragment fragment) {
        this.fragment = fragment;
    }

    /** The bar opens no popup of its own; nothing to close. */
    public void dimissPopupWindow() {
    }

    /** true shows the lens buttons in place of the window buttons. */
    public void showCloudMode(boolean isCloudMode) {
        lensGroup.setVisibility(isCloudMode ? VISIBLE : GONE);
        windowGroup.setVisibility(isCloudMode ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The stop and play buttons are the preview's: this bar is only in its layout.
        PreviewFragment preview = (PreviewFragment) fragment;
        if (v == stopAll) {
            preview.setIsAllStop(true);
            preview.stopAll(true, false);
        } else if (v == playAll) {
            preview.setIsAllStop(false);
            preview.playAll();
        } else {
            int num = (Integer) v.getTag();
            // The fragment hears the new count first, then this bar marks its own button; both get
            // the same num.
            fragment.operationListener.operateWhichCheck(num);
            operationListener.operateWhichCheck(num);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press sends the command with false, and a release or cancel with true, so a touch
        // taken away by a parent still ends it.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            ((PreviewFragment) fragment).excuteCommand(v, false);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            ((PreviewFragment) fragment).excuteCommand(v, true);
            break;
        }
        // Returning true claims the gesture, so the matching up or cancel reaches this listener.
        return true;
    }

    private LinearLayout addGroup() {
        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(VERTICAL);
        // Height 0 with weight 1 shares the bar's height among the visible groups.
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return group;
    }

    private ImageView addButton(LinearLayout group, int icon) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The same weighting inside a group: visible buttons split its height evenly, so five
        // visible window-group buttons each get a fifth.
        group.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return button;
    }
}
