/*
 * Holds a favourites folder's name, which is also the key used to look up its collected channels.
 */
package com.qualano.eyehd.entity;

/**
 * A favourites folder that collected channels are kept in.
 */
public class DeviceFolder {
    private String name;

    public DeviceFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
