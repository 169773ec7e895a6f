package com.teltetix.iezvu.devicehandler;

import com.teltetix.utils.Logger;

/** Told by UrlDeviceHandler when it had no page to open. */
public interface StartFailedHandler {
    default void onStartFailed(String reason) {
        Logger.warn("StartFailedHandler", "start failed: " + reason);
    }
}
