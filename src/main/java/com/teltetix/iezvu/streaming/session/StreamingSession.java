package com.teltetix.iezvu.streaming.session;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.androidkit.ezcast.DisplayApi;
import com.teltetix.ezdisplay.http.request.HttpRequestHelper;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.media.streaming.StreamingTypes;
import com.teltetix.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The screen streaming to the connected device. Frames are JPEG images handed to the device's
 * DisplayApi.
 */
public class StreamingSession {
    private static final String TAG = "StreamingSession";
    private static final StreamingTypes.StreamMode STREAM_MODE = StreamingTypes.StreamMode.IMAGE;

    public enum Mode {
        IDLE, CAPTURE
    }

    private volatile Mode mode = Mode.IDLE;
    private volatile StreamingTypes.StreamMode currentStreamMode;

    public Mode getMode() {
        return mode;
    }

    public void stopCapture() {
        mode = Mode.IDLE;
    }

    /** The configured stream mode. */
    public StreamingTypes.StreamMode getStreamMode() {
        return STREAM_MODE;
    }

    /** The mode of the last thing sent, or null before anything was sent. */
    public StreamingTypes.StreamMode getCurrentStreamMode() {
        return currentStreamMode;
    }

    /**
     * Reads the JPEG, closes the stream and shows it on the connected device. A null stream, a
     * failed read or a device without a display sends nothing.
     */
    public void sendImage(InputStream jpeg, long timestamp) {
        if (jpeg == null) {
            return;
        }
        byte[] frame;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HttpRequestHelper.copyStream(jpeg, out);
            frame = out.toByteArray();
        } catch (IOException e) {
            Logger.error(TAG, "Cannot read image", e);
            return;
        } finally {
            try {
                jpeg.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        DeviceInfo device = EzCastManager.getInstance().getConnectedDevice();
        DisplayApi displayApi = device != null ? device.getDisplayApi() : null;
        if (displayApi == null) {
            Logger.warn(TAG, "No display to send the image to");
            return;
        }
        displayApi.displayImage(frame);
        currentStreamMode = StreamingTypes.StreamMode.IMAGE;
    }
}
