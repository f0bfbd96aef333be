package com.qualano.eyehd.widget.simplemenu;

/**
 * The sliding menu beside the main content.
 */
public class XMenu {

    public void toggle() {
    }

    public void showContent() {
    }
}
