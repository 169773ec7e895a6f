package com.teltetix.iezvu.devicehandler;

import android.app.Activity;
import android.os.Bundle;

import com.teltetix.androidkit.ezcast.DeviceInfo;

/**
 * Base of the handlers that start one device service (ServiceBitmask names the handler class).
 */
public abstract class DeviceHandler {

    /** The service key, ServiceBitmask.ServiceType.getName(). */
    protected abstract String getServiceType();

    protected abstract String getTag();

    public abstract void start(Activity activity, int requestCode, DeviceInfo deviceInfo, Bundle defaultStore, String launchData);
}
