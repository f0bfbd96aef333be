/*
 * Two choices read by the device lists; the enum has no behaviour of its own.
 */
package com.qualano.eyehd.constants;

/**
 * How a device list hands channels to the preview: SINGLE puts one channel into the selected
 * window, MULTIPLE fills the grid from the first window.
 */
public enum ChoiceMode {
    SINGLE, MULTIPLE
}
