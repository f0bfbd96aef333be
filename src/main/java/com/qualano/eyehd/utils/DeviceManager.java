/*
 * One static list shared by every screen; DeviceHelper.getDeviceList replaces it whole after each
 * read.
 */
package com.qualano.eyehd.utils;

import com.qualano.eyehd.entity.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's devices as last read from the platform.
 */
public class DeviceManager {
    public static List<Device> dlist = new ArrayList<Device>();
}
