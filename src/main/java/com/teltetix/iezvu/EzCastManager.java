package com.teltetix.iezvu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.ezdisplay.service.MediaPlayerWindow;
import com.teltetix.iezvu.demo.DemoDeviceInfo;
import com.teltetix.iezvu.streaming.session.StreamingSession;

/**
 * Holds the connected device (the demo device until another is set) and the streaming session.
 */
public class EzCastManager {
    private static final EzCastManager INSTANCE = new EzCastManager();

    private volatile DeviceInfo connectedDevice = DemoDeviceInfo.createDemoDevice();
    private final StreamingSession streamingSession = new StreamingSession();

    public static EzCastManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getConnectedDevice() {
        return connectedDevice;
    }

    public void setConnectedDevice(DeviceInfo device) {
        connectedDevice = device;
    }

    public StreamingSession getStreamingSession() {
        return streamingSession;
    }

    /** Ends a running capture so the media player can have the device. */
    public void prepareMediaPlayer(Activity activity) {
        if (streamingSession.getMode() == StreamingSession.Mode.CAPTURE) {
            streamingSession.stopCapture();
        }
    }

    /** Starts MediaPlayerWindow with the bundle as its extras. The mode is not used by the window. */
    public void startMediaPlayer(Activity activity, Bundle bundle, int mode) {
        Intent intent = new Intent(activity, MediaPlayerWindow.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
