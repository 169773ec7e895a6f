/*
 * Base fragment for screens that can be mirrored. Subclasses supply the layout; the fragment
 * inflates it, enables the options menu and stops mirroring when its view is destroyed.
 * startMirror asks the optional Delegate, then starts the MirrorController. The controller is a
 * Runnable on a main-thread Handler that renders the view to a JPEG and sends it through the
 * shared streaming session once per FRAME_INTERVAL_MS. Its started and paused flags decide whether
 * each scheduled run sends a frame and reschedules itself.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.iezvu.EzCastManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A screen that can mirror itself to the cast device: while mirroring runs, the fragment's view is
 * drawn to a JPEG about once a second and sent through the streaming session.
 */
public abstract class WifiDisplayFragment extends Fragment {

    public interface Delegate {
        boolean canStartMirror();
        boolean canPauseMirror();
    }

    /**
     * Delay in milliseconds between the end of one send and the next run.
     */
    private static final long FRAME_INTERVAL_MS = 1000;

    private Delegate delegate;

    protected final MirrorController mirrorController = new MirrorController();

    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onDestroyView() {
        // Stopping here ends the frame loop with the view; otherwise run would keep rescheduling,
        // and sendFrame would return early on the null view each time.
        mirrorController.stop();
        super.onDestroyView();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public DeviceInfo getDeviceInfo() {
        Bundle args = getArguments();
        if (args != null) {
            // A device passed in the arguments comes first; without one the manager's connected
            // device is used, which is the demo device until another is set.
            DeviceInfo device = args.getParcelable("com.teltetix.remote.MediaPlayerWindow.device_info");
            if (device != null) {
                return device;
            }
        }
        return EzCastManager.getInstance().getConnectedDevice();
    }

    public void startMirror() {
        // With no delegate, mirroring always starts; a delegate can refuse it.
        if (delegate == null || delegate.canStartMirror()) {
            mirrorController.start();
        }
    }

    public void stopMirror() {
        mirrorController.stop();
    }

    private void sendFrame() {
        View view = getView();
        // A view that is not laid out yet has zero size, and createBitmap rejects that, so the
        // frame is skipped while the loop still reschedules.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        // A full-size ARGB_8888 bitmap is made for each frame: a 1080 by 1920 view takes
        // 1080*1920*4 = 8,294,400 bytes, freed by recycle once it is compressed.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG quality is 80 on the 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        bitmap.recycle();
        EzCastManager.getInstance().getStreamingSession().sendImage(new ByteArrayInputStream(jpeg.toByteArray()), 0L);
    }

    /** Sends a frame now and then every second while started and not paused. */
    protected class MirrorController implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean started = false;
        private boolean paused = false;

        void start() {
            started = true;
            paused = false;
            // Removing any pending run first keeps a single chain of frames, even if start is
            // called twice.
            handler.removeCallbacks(this);
            handler.post(this);
        }

        void stop() {
            started = false;
            handler.removeCallbacks(this);
        }

        public void pause() {
            // The delegate can refuse a pause; without a delegate, pause always applies.
            if (delegate == null || delegate.canPauseMirror()) {
                paused = true;
                handler.removeCallbacks(this);
            }
        }

        public void resume() {
            // Resume acts only on a started controller that was paused, so it cannot start
            // mirroring on its own.
            if (started && paused) {
                paused = false;
                handler.post(this);
            }
        }

        @Override
        public void run() {
            if (!started || paused) {
                return;
            }
            sendFrame();
            // Rescheduling after the send makes the period the send time plus one second, rather
            // than a fixed rate.
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    }
}
