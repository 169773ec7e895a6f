// Stand-in for libVLC's IVLCVout: the video output views of a player.
package org.videolan.libvlc;

import android.view.TextureView;

public interface IVLCVout {
    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);

        void onHardwareAccelerationError(IVLCVout vlcVout);
    }

    /**
     * Only the TextureView overload is declared; libVLC's IVLCVout also takes SurfaceView.
     */
    void setVideoView(TextureView videoView);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);
}
