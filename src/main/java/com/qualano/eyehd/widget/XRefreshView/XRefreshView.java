/*
 * Holds a header TextView whose height changes to show the pull, while touch interception decides
 * when a downward drag belongs to the header rather than the list. The refreshing flag links the
 * calls: startRefresh sets it and calls onRefresh, touches that reach here are swallowed while it
 * holds, and stopRefresh clears it, stamps the time and closes the header.
 */
package com.qualano.eyehd.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.utils.DensityUtil;
import com.qualano.eyehd.utils.Utils;
import com.qualano.eyehd.widget.XRefreshView.listener.OnBottomLoadMoreTime;
import com.qualano.eyehd.widget.XRefreshView.listener.OnTopRefreshTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A pull-to-refresh container around a list. Pulling down while the list is at its top opens a
 * header above it; letting go once the header is tall enough starts a refresh, which the listener
 * ends with stopRefresh. Loading more at the bottom is not offered.
 */
public class XRefreshView extends LinearLayout {
    public boolean mPullLoading;
    /**
     * -1 means no refresh yet; only a value above 0 adds the last-refresh line to the header.
     */
    private long lastRefreshTime = -1;
    private SimpleXRefreshListener listener;
    private OnTopRefreshTime onTop;
    private boolean autoRefresh;
    private boolean refreshing;
    private final TextView header;
    private final int touchSlop;
    private final int refreshHeight;
    private float downY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header height at or past which a release starts a refresh.
        refreshHeight = DensityUtil.dip2px(context, 60);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header starts at height 0, so it stays hidden until pulled or refreshing.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void restoreLastRefreshTime(long time) {
        lastRefreshTime = time;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    /** With true, the next attach to a window starts a refresh, once. */
    public void setAutoRefresh(boolean auto) {
        autoRefresh = auto;
    }

    public void setOnTopRefreshTime(OnTopRefreshTime top) {
        onTop = top;
    }

    public void setOnBottomLoadMoreTime(OnBottomLoadMoreTime bottom) {
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh) {
            // Cleared first so that a later reattach does not refresh again.
            autoRefresh = false;
            startRefresh(true);
        }
    }

    /** Opens the header (when showHeader) and asks the listener to refresh. */
    public void startRefresh(boolean showHeader) {
        // With showHeader false the header stays closed, yet refreshing is still set until
        // stopRefresh.
        refreshing = true;
        showHeader(showHeader ? refreshHeight : 0, R.string.refreshing);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        // Stamped before the header closes, so the closed header's text already shows this time.
        lastRefreshTime = System.currentTimeMillis();
        clearOffset();
    }

    public void stopLoadMore() {
        mPullLoading = false;
    }

    /** Closes the header. */
    public void clearOffset() {
        showHeader(0, R.string.pull_to_refresh);
    }

    private void showHeader(int height, int text) {
        String s = getContext().getString(text);
        if (lastRefreshTime > 0) {
            s += "\n" + getContext().getString(R.string.last_refresh,
                    new SimpleDateFormat(Utils.DATE_FORMAT, Locale.US).format(new Date(lastRefreshTime)));
        }
        header.setText(s);
        // Changing the existing layout params in place and asking for layout is what opens or
        // closes the header.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // downY is kept here because a child may take the down event, and later moves are
            // measured from it.
            downY = ev.getY();
        }
        // Takes the gesture only on a move more than touchSlop downward, when not refreshing and
        // the content is at its top; with no onTop set, the content counts as at the top.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - downY > touchSlop
                && (onTop == null || onTop.isTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Half the finger's travel, cut to a whole number before halving. Example: 150 px down
        // gives 75, which opens the header 75 px and switches to the release text once it reaches
        // refreshHeight.
        int pulled = (int) (ev.getY() - downY) / 2;
        if (refreshing) {
            // While refreshing, touches that reach here are consumed and change nothing.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                showHeader(Math.max(0, pulled), pulled >= refreshHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
                break;
            case MotionEvent.ACTION_UP:
                if (pulled >= refreshHeight) {
                    startRefresh(true);
                } else {
                    clearOffset();
                }
                break;
            // Cancel and any other action, such as a second finger, close the header without
            // refreshing.
            default:
                clearOffset();
                break;
        }
        return true;
    }

    /**
     * Empty base, so a caller overrides only what it needs.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onLoadMore() {
        }
    }
}
