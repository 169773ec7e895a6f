package com.teltetix.iezvu.helper;

import android.content.Context;

import com.teltetix.androidkit.ezcast.DeviceInfo;

import java.net.InetAddress;

/** Addresses of the device's and the cloud's pages. */
public class UrlHelper {
    /** Path of the AirDisk page on the device's own web server. */
    private static final String AIR_DISK_PATH = "/airdisk/";

    /** "http://" + the device's IP address + "/airdisk/"; null without a device or an address. */
    public static String getAirDiskUrl(DeviceInfo device) {
        if (device == null) {
            return null;
        }
        InetAddress address = device.getIpAddress();
        if (address == null) {
            return null;
        }
        return "http://" + address.getHostAddress() + AIR_DISK_PATH;
    }

    public static String getUploadUrl(Context context) {
        return "http://cloud.service.example/cloud/api/upload/";
    }
}
