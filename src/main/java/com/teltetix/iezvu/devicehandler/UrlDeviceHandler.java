/*
 * Launches a service as a web page. A UrlProvider set beforehand supplies the address, and start()
 * opens it in WebViewerActivity for a result. It then reports success or failure to whichever
 * optional handlers are set. Every capability query answers false, and the name is the service
 * type.
 */
package com.teltetix.iezvu.devicehandler;

import android.app.Activity;
import android.os.Bundle;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.ezdisplay.activity.WebViewerActivity;

/**
 * A service that is a web page: start() asks the UrlProvider for the page and opens it in the web
 * viewer, with the service type as the category.
 */
public abstract class UrlDeviceHandler extends DeviceHandler {
    /**
     * Optional. Without it start() gets no URL, so it never opens a page and only reports failure.
     */
    private UrlProvider urlProvider;
    private StartedHandler startedHandler;
    private StartFailedHandler startFailedHandler;

    public void setUrlForLaunchData(UrlProvider urlProvider) {
        this.urlProvider = urlProvider;
    }

    public void setStartedHandler(StartedHandler startedHandler) {
        this.startedHandler = startedHandler;
    }

    public void setStartFailedHandler(StartFailedHandler startFailedHandler) {
        this.startFailedHandler = startFailedHandler;
    }

    @Override
    public void start(Activity activity, int requestCode, DeviceInfo deviceInfo, Bundle defaultStore, String launchData) {
        // A missing provider and a provider that returns null are treated alike; in both cases
        // nothing is opened.
        String url = urlProvider == null ? null : urlProvider.getUrl(activity, deviceInfo, launchData);
        if (url == null) {
            if (startFailedHandler != null) {
                startFailedHandler.onStartFailed("no url for " + getServiceType());
            }
            return;
        }
        // The service type goes with the URL as the viewer's category, and the result comes back
        // to the activity under requestCode.
        activity.startActivityForResult(WebViewerActivity.createIntent(activity, url, getServiceType()), requestCode);
        // Reported only after the launch call returns, so an exception from startActivityForResult
        // skips onStarted.
        if (startedHandler != null) {
            startedHandler.onStarted(url);
        }
    }

    /**
     * Each capability query here returns false; a subclass must override one to claim support.
     */
    public boolean supportsSplitScreen() {
        return false;
    }

    public boolean supportsRemoteControl() {
        return false;
    }

    public boolean supportsDisplay() {
        return false;
    }

    public boolean supportsHttpStreaming() {
        return false;
    }

    public boolean supportsFileBrowsing() {
        return false;
    }

    public boolean supportsMediaPlayback() {
        return false;
    }

    public boolean supportsDeviceInfo() {
        return false;
    }

    /**
     * The display name is the service type string itself.
     */
    public String getName() {
        return getServiceType();
    }
}
