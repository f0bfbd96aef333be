/*
 * Pairs a channel's Device with the Group it is listed under; the group link is set by addParent
 * after construction.
 */
package com.qualano.eyehd.entity;

/**
 * A channel row of the alarm settings list.
 */
public class Child {
    private Device device;
    private Group parent;

    public Child(Device device) {
        this.device = device;
    }

    public void addParent(Group parent) {
        this.parent = parent;
    }

    public Device getDevice() {
        return device;
    }
}
