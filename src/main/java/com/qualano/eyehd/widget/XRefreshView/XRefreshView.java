package com.qualano.eyehd.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qualano.eyehd.widget.XRefreshView.listener.OnBottomLoadMoreTime;
import com.qualano.eyehd.widget.XRefreshView.listener.OnTopRefreshTime;

/**
 * A pull-to-refresh container around a list.
 */
public class XRefreshView extends LinearLayout {
    public boolean mPullLoading;
    private long lastRefreshTime = -1;
    private SimpleXRefreshListener listener;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void restoreLastRefreshTime(long time) {
        lastRefreshTime = time;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setAutoRefresh(boolean auto) {
    }

    public void setOnTopRefreshTime(OnTopRefreshTime top) {
    }

    public void setOnBottomLoadMoreTime(OnBottomLoadMoreTime bottom) {
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void startRefresh(boolean showHeader) {
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
        mPullLoading = false;
    }

    public void clearOffset() {
    }

    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onLoadMore() {
        }
    }
}
