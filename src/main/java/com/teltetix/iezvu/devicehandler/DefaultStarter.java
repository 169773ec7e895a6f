package com.teltetix.iezvu.devicehandler;

import android.app.Activity;
import android.os.Bundle;

import com.teltetix.androidkit.ezcast.DeviceInfo;

/** A handler that can start without a request code of the caller. */
public interface DefaultStarter {
    void startWithDefaults(Activity activity, DeviceInfo deviceInfo, Bundle defaultStore, String launchData);
}
