package com.teltetix.iezvu.devicehandler;

import android.content.Context;

import com.teltetix.androidkit.ezcast.DeviceInfo;

/** Gives the page a UrlDeviceHandler opens; null when there is none. */
public interface UrlProvider {
    String getUrl(Context context, DeviceInfo deviceInfo, String launchData);
}
