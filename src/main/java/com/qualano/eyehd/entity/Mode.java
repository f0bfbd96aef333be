/*
 * The two states a message list can be in; it starts in Normal.
 */
package com.qualano.eyehd.entity;

/**
 * List mode of the alarm message screens: Edit shows selection boxes.
 */
public enum Mode {
    Normal, Edit
}
