// Stand-in for libVLC's MediaPlayer: no decoding. play/pause/stop and position changes raise the raw
// libVLC events at once, on the calling thread.
package org.videolan.libvlc;

import android.view.TextureView;

import java.util.ArrayList;

public class MediaPlayer {
    public static class Event extends VLCEvent {
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int EndReached = 265;
        public static final int PositionChanged = 268;

        public Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    private EventListener listener;
    private Media media;
    private long length;
    private long time;
    private boolean playing;
    private boolean paused;
    private final Vout vout = new Vout();

    public MediaPlayer(LibVLC libVlc) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        this.length = media != null ? media.getLength() : 0L;
        this.time = 0L;
    }

    public void play() {
        if (media == null) {
            return;
        }
        playing = true;
        paused = false;
        raise(Event.Playing);
    }

    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
            raise(Event.Paused);
        }
    }

    public void stop() {
        if (playing || paused) {
            playing = false;
            paused = false;
            // Stopping reports EndReached here, while libVLC's player reports a Stopped event for
            // an explicit stop and keeps EndReached for reaching the end of the media.
            raise(Event.EndReached);
        }
    }

    public void release() {
        listener = null;
        media = null;
    }

    public long getTime() {
        return time;
    }

    public long getLength() {
        return length;
    }

    public void setTime(long time) {
        this.time = time;
        raise(Event.PositionChanged);
    }

    public void setPosition(float position) {
        this.time = (long) (position * length);
        raise(Event.PositionChanged);
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    private void raise(int type) {
        EventListener l = listener;
        if (l != null) {
            l.onEvent(new Event(type));
        }
    }

    private static class Vout implements IVLCVout {
        private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
        private TextureView videoView;
        private boolean attached;

        @Override
        public void setVideoView(TextureView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void attachViews() {
            attached = videoView != null;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void addCallback(Callback callback) {
            // This stub only stores callbacks and never calls any of them, unlike libVLC, which
            // calls onSurfacesCreated, onSurfacesDestroyed and onNewLayout as its video output
            // changes.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
