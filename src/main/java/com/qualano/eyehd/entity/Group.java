/*
 * Groups a device with the channel rows listed under it in the alarm settings list.
 */
package com.qualano.eyehd.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the alarm settings list: a device and its channels.
 */
public class Group {
    private Device device;
    private String name;
    /**
     * Created empty with each group; getChildren returns this same list, so changes that callers
     * make to it show up in the group.
     */
    private List<Child> children = new ArrayList<Child>();

    public Group(Device device, String name) {
        this.device = device;
        this.name = name;
    }

    /**
     * Appends only. It does not set the child's back link, so the caller also calls
     * child.addParent(this) when the child needs its group.
     */
    public void addChildrenItem(Child child) {
        children.add(child);
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public List<Child> getChildren() {
        return children;
    }
}
