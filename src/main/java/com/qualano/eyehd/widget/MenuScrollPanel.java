/*
 * Forwards horizontal scroll offsets to one listener and reports the offset once more after
 * layout.
 */
package com.qualano.eyehd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.qualano.eyehd.listener.OnMenuScrollListener;

/**
 * The scrolling row of a bottom menu. The listener hears every scroll, and once after the first
 * layout so that it can size the items before anything scrolls.
 */
public class MenuScrollPanel extends HorizontalScrollView {
    private OnMenuScrollListener listener;
    private boolean isLaidOut;

    public MenuScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnMenuScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // getScrollX equals l here; the listener gets only the horizontal offset.
        if (listener != null) {
            listener.onScroll(getScrollX());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is set only when a listener is there, so a listener set after the first layout
        // still gets this call on the next layout; after that it never runs again.
        if (!isLaidOut && listener != null) {
            isLaidOut = true;
            // Posted: the listener resizes the items, which asks for another layout.
            post(new Runnable() {
                @Override
                public void run() {
                    // Reads listener when the runnable runs, after the current layout pass ends.
                    listener.onScroll(getScrollX());
                }
            });
        }
    }
}
