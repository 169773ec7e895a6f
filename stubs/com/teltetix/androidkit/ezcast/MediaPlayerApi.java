// Stand-in for the device SDK: the media player API of a device and its state listener.
package com.teltetix.androidkit.ezcast;

import android.content.Context;

import java.io.InputStream;

public interface MediaPlayerApi {
    enum State {
        UNKNOWN, PLAYING, PAUSED, STOPPED
    }

    enum Cause {
        REMOTE
    }

    interface MediaPlayerStateListener {
        void mediaPlayerTimeDidChange(MediaPlayerApi api, long seconds);

        void mediaPlayerDidStop(MediaPlayerApi api, Cause cause);

        void mediaPlayerDidStart(MediaPlayerApi api);

        void mediaPlayerDurationIsReady(MediaPlayerApi api, long seconds);
    }

    void uploadSubtitle(InputStream subtitleInputStream, String subtitleExt) throws Exception;

    State getState();

    boolean pause();

    boolean resume();

    boolean increaseVolume();

    boolean decreaseVolume();

    boolean seek(int seconds);

    boolean stop();

    boolean play(Context context, String url, String mimeType, Long contentLength, String title) throws Exception;

    void disconnect();
}
