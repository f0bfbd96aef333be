/*
 * Adds, once per activity, a full-screen panel to the content view with a fragment holder a
 * quarter of Constants.sWidth wide, hidden until toggle shows it. The visibility of the panel is
 * the only open or closed state.
 */
package com.qualano.eyehd.widget.simplemenu;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.constants.Constants;

/**
 * The sliding menu beside the main content: a panel over the left edge of the screen that holds
 * the menu page. toggle opens or closes it, showContent or a tap outside the panel closes it, and
 * the activity hears when it has closed.
 */
public class XMenu {
    private final MainActivity activity;
    private final FrameLayout panel;

    public XMenu(MainActivity activity, Fragment menu) {
        this.activity = activity;
        // The panel covers the screen, so that a tap beside the menu closes it.
        panel = new FrameLayout(activity);
        panel.setVisibility(View.GONE);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        FrameLayout holder = new FrameLayout(activity);
        // The fragment transaction places the menu by container id, so the holder needs an id and
        // must be in the view tree before the commit below.
        holder.setId(View.generateViewId());
        // Clickable, so a tap inside the menu is taken by the holder and does not reach the panel
        // listener that closes it.
        holder.setClickable(true);
        panel.addView(holder, new FrameLayout.LayoutParams(Constants.sWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel);
        activity.getSupportFragmentManager().beginTransaction().add(holder.getId(), menu).commit();
    }

    public void toggle() {
        if (panel.getVisibility() == View.VISIBLE) {
            showContent();
        } else {
            panel.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        // The activity hears onClosed only on a real close; closing an already hidden menu does
        // nothing.
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            activity.onClosed();
        }
    }
}
