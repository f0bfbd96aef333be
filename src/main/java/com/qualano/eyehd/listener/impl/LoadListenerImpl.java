/*
 * Base callback object for the helpers: a subclass overrides the events it needs, and every other
 * event is ignored. Because onFail(Object) forwards to onFail(), overriding onFail() alone also
 * catches failures that carry a message.
 */
package com.qualano.eyehd.listener.impl;

import android.content.Context;

/**
 * Callbacks of the helpers' requests, all called on the main thread. Every callback does nothing
 * by default; onFail(Object) falls back to onFail(), so a helper may report a message either way.
 */
public class LoadListenerImpl {
    protected Context mContext;

    /**
     * With this constructor mContext stays null.
     */
    public LoadListenerImpl() {
    }

    public LoadListenerImpl(Context context) {
        this.mContext = context;
    }

    public LoadListenerImpl(Context context, Object tag) {
        this.mContext = context;
    }

    public void onStart() {
    }

    public void onSuccess(Object result) {
    }

    public void onFail() {
    }

    public void onFail(Object result) {
        onFail();
    }

    public void onHalfLoad(Object result) {
    }

    public void onLittleData(Object result) {
    }
}
