// Stand-in for the device SDK: what a device hands to its createMediaPlayerApi() method.
package com.teltetix.androidkit.ezcast;

public class MediaPlayerApiBuilder {
    private final MediaPlayerApi.MediaPlayerStateListener listener;

    public MediaPlayerApiBuilder(MediaPlayerApi.MediaPlayerStateListener listener) {
        this.listener = listener;
    }

    public MediaPlayerApi.MediaPlayerStateListener getMediaPlayerStateListener() {
        return listener;
    }
}
