/*
 * Checks which frames reach the demo device's display under Robolectric. A mirrored web page sends
 * JPEG frames until mirroring is toggled off. The raw standby image is then sent and no later
 * frame replaces it. The standby starter sends nothing while the session is in H264 or capture
 * mode. Each test starts from a new demo device so lastFrame shows only what that test sent, and
 * the stream mode is cleared after each test so it cannot leak into the next.
 */
package com.teltetix.ezdisplay.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.optoma.hdcastpro.R;
import com.teltetix.ezdisplay.activity.WebViewerActivity;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.demo.DemoDeviceInfo;
import com.teltetix.iezvu.demo.DemoDisplayApi;
import com.teltetix.iezvu.media.streaming.StreamingTypes.StreamMode;
import com.teltetix.iezvu.streaming.session.StreamingSession;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StandbyStreamStarterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() {
        // A new demo device replaces the connected one, so no frame from an earlier test or loop
        // pass is left behind.
        EzCastManager.getInstance().setConnectedDevice(DemoDeviceInfo.createDemoDevice());
    }

    @After
    public void resetMode() throws Exception {
        setCurrentStreamMode(null);
    }

    private static void setCurrentStreamMode(StreamMode mode) throws Exception {
        // The mode is written straight into the private field currentStreamMode of the manager's
        // session; renaming that field fails here at runtime with NoSuchFieldException, not at
        // compile time.
        Field field = StreamingSession.class.getDeclaredField("currentStreamMode");
        field.setAccessible(true);
        field.set(EzCastManager.getInstance().getStreamingSession(), mode);
    }

    private static byte[] lastFrame() {
        // The cast fails with ClassCastException if the connected device's display API is anything
        // but a DemoDisplayApi.
        return ((DemoDisplayApi) EzCastManager.getInstance().getConnectedDevice().getDisplayApi()).getLastFrame();
    }

    private byte[] standbyImage() throws Exception {
        return ctx.getResources().openRawResource(R.raw.ezcast_startstreaming).readAllBytes();
    }

    @Test
    public void mirrorSendsPageFramesUntilToggledOffThenTheStandbyImage() throws Exception {
        Activity activity = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        // One second of main-looper time lets posted work run so a page frame has been sent before
        // it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        byte[] frame = lastFrame();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the first frame is a JPEG and, by the
        // next check, not the standby image.
        assertEquals((byte) 0xFF, frame[0]);
        assertEquals((byte) 0xD8, frame[1]);
        assertFalse(java.util.Arrays.equals(standbyImage(), frame));

        Shadows.shadowOf(activity).clickMenuItem(R.id.toggle_mirror);
        byte[] standby = lastFrame();
        // Toggling off sends the standby image at once, with no looper advance, and stores false
        // for web_mirrorstatus.
        assertArrayEquals(standbyImage(), standby);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("web_mirrorstatus", true));
        // assertSame checks for the very same array, so any new frame fails here, even one with
        // equal bytes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertSame(standby, lastFrame());
    }

    @Test
    public void standbyImageIsSentUnlessH264OrCaptureStreams() throws Exception {
        StandbyStreamStarter.startStandbyStreaming(ctx);
        assertArrayEquals(standbyImage(), lastFrame());
        // In each of these two modes the starter must leave the new device with no frame at all.
        for (StreamMode mode : new StreamMode[] {StreamMode.H264_STREAMING, StreamMode.CAPTURE}) {
            freshDevice();
            setCurrentStreamMode(mode);
            StandbyStreamStarter.startStandbyStreaming(ctx);
            assertNull(lastFrame());
        }
    }
}
