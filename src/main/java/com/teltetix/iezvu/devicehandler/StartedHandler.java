package com.teltetix.iezvu.devicehandler;

import com.teltetix.utils.Logger;

/** Told by UrlDeviceHandler when its page was opened in the web viewer. */
public interface StartedHandler {
    default void onStarted(String url) {
        Logger.debug("StartedHandler", "started " + url);
    }
}
