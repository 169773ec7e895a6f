// Stand-in for the device SDK: a device the app can cast to. Subclasses describe the device and make its APIs.
package com.teltetix.androidkit.ezcast;

import android.os.Parcelable;

import java.net.InetAddress;

public abstract class DeviceInfo implements Parcelable {
    private DisplayApi displayApi;
    private MessageApi messageApi;
    private MediaPlayerApi mediaPlayerApi;
    private MediaPlayerApi.MediaPlayerStateListener mediaPlayerListener;

    public abstract InetAddress getIpAddress();

    public abstract String getName();

    public abstract String getVendor();

    public abstract String getParameter(String name);

    public abstract boolean supportsHttpStreaming();

    public abstract boolean supportsSplitScreen();

    public abstract boolean supportsRemoteControl();

    public abstract boolean supportsDisplay();

    public abstract boolean supportMediaFileExtension(String fileExtension);

    public abstract boolean supportH264Streaming();

    protected abstract AudioApi createAudioApi(AudioApiBuilder builder);

    protected abstract MessageApi createMessageApi(MessageApiBuilder builder);

    protected abstract AuthorizationApi createAuthorizationApi(AuthorizationApiBuilder builder);

    protected abstract DisplayApi createDisplayApi(DisplayApiBuilder builder);

    protected abstract MediaPlayerApi createMediaPlayerApi(MediaPlayerApiBuilder builder);

    /** Made on the first call, then the same object (may be null when the device has no display). */
    public synchronized DisplayApi getDisplayApi() {
        if (displayApi == null) {
            displayApi = createDisplayApi(new DisplayApiBuilder());
        }
        return displayApi;
    }

    /** Made on the first call, then the same object (may be null when the device takes no messages). */
    public synchronized MessageApi getMessageApi() {
        if (messageApi == null) {
            messageApi = createMessageApi(new MessageApiBuilder());
        }
        return messageApi;
    }

    /** Made on the first call, and again only when another listener asks for it. */
    public synchronized MediaPlayerApi getMediaPlayerApi(MediaPlayerApi.MediaPlayerStateListener listener) {
        if (mediaPlayerApi == null || mediaPlayerListener != listener) {
            mediaPlayerApi = createMediaPlayerApi(new MediaPlayerApiBuilder(listener));
            mediaPlayerListener = listener;
        }
        return mediaPlayerApi;
    }
}
