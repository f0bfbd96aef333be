/*
 * A base of empty operation callbacks. A menu subclass overrides only the ones it uses, and every
 * other call is silently ignored. A method added here needs no change in existing subclasses.
 */
package com.qualano.eyehd.listener.impl;

import com.qualano.eyehd.fragment.BaseWindowFragment;

/**
 * Operations of the play screens that a menu reflects in its buttons. Every method does nothing;
 * a menu overrides those it shows.
 */
public class SimpleOperationListener {
    public void operateRecord(boolean isRecording) {
    }

    public void operateSound(boolean isOpen) {
    }

    public void operateMic(boolean isOpen) {
    }

    public void operateCloseOrPlay(boolean isPlaying) {
    }

    public void operatePauseOrResume(boolean isResume) {
    }

    public void operateWhichCheck(int num) {
    }

    public void operateCloudMode(BaseWindowFragment.PlayMode lastMode) {
    }

    public void operateLight(BaseWindowFragment.SmartLightMode mode, boolean sendCommand) {
    }

    public void unFullScreen() {
    }
}
