/*
 * Drives the demo media player through its states, recording each listener callback as a word in
 * events. The expected string therefore fixes both which callbacks fire and in what order. The
 * player comes from a demo device with this test as its listener. Media.setDefaultLength sets the
 * length the player sees and is reset to 0 after each test. Layout checks switch screen qualifiers
 * and call onNewLayout directly.
 */
package com.teltetix.iezvu.demo;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import com.teltetix.androidkit.ezcast.MediaPlayerApi;
import com.teltetix.androidkit.ezcast.MediaPlayerApi.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DemoMediaPlayerTest implements MediaPlayerApi.MediaPlayerStateListener {
    private static final String URL = "http://127.0.0.1/v.mp4";
    private final StringBuilder events = new StringBuilder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DemoMediaPlayer player = (DemoMediaPlayer) DemoDeviceInfo.createDemoDevice().getMediaPlayerApi(this);

    /**
     * Values are appended as received, so dur120 means the listener got 120.
     */
    public void mediaPlayerTimeDidChange(MediaPlayerApi api, long s) { events.append("time").append(s).append(' '); }
    public void mediaPlayerDidStop(MediaPlayerApi api, MediaPlayerApi.Cause c) { events.append("stop "); }
    public void mediaPlayerDidStart(MediaPlayerApi api) { events.append("start "); }
    public void mediaPlayerDurationIsReady(MediaPlayerApi api, long s) { events.append("dur").append(s).append(' '); }

    @After
    public void resetLength() {
        Media.setDefaultLength(0);
    }

    @Test
    public void playPauseResumeSeekStopReachTheListener() throws Exception {
        // Before play, seek returns false and pause leaves the state UNKNOWN.
        assertFalse(player.seek(3));
        player.pause();
        assertEquals(State.UNKNOWN, player.getState());
        player.play(ctx, URL, null, null, "t");
        assertEquals(State.PLAYING, player.getState());
        // With length 0 this seek is still reported, as time5.
        player.seek(5);
        player.pause();
        assertEquals(State.PAUSED, player.getState());
        player.resume();
        assertEquals(State.PLAYING, player.getState());
        // A second stop and a pause after stop add no events, and the state stays STOPPED.
        player.stop();
        player.stop();
        player.pause();
        assertEquals(State.STOPPED, player.getState());
        // Pause reports nothing, resume reports start and dur0 again like play, and the two stops
        // give one stop.
        assertEquals("start dur0 time5 start dur0 stop ", events.toString());
    }

    @Test
    public void playWaitsForTheViewAndSeeksByPositionWhenTheLengthIsKnown() throws Exception {
        Media.setDefaultLength(120000);
        TextureView view = new TextureView(ctx);
        player.setTextureView(view);
        // With a TextureView set, play waits for its surface, so no event has fired yet.
        player.play(ctx, URL, null, null, "t");
        assertEquals("", events.toString());
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 8, 8);
        // The player removes its surface listener once the surface is available.
        assertNull(view.getSurfaceTextureListener());
        player.seek(30);
        // A length of 120000 is reported as dur120, divided by 1000, and seeking 30 is reported as
        // time30.
        assertEquals("start dur120 time30 ", events.toString());
    }

    @Test
    public void disconnectTwiceThenPauseResumeAndPlayAgain() throws Exception {
        player.play(ctx, URL, null, null, "t");
        player.disconnect();
        player.disconnect();
        player.pause();
        player.resume();
        player.play(ctx, URL, null, null, "t");
        // The first disconnect reports stop and the second nothing; pause and resume after
        // disconnect add no events, and a new play starts again.
        assertEquals("start dur0 stop start dur0 ", events.toString());
    }

    @Test
    public void videoFitsTheScreenInBothOrientations() throws Exception {
        TextureView view = new TextureView(ctx);
        view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        player.setTextureView(view);
        player.play(ctx, URL, null, null, "t");
        // A new libvlc MediaPlayer only supplies a vout to pass to onNewLayout.
        IVLCVout vout = new MediaPlayer(null).getVLCVout();
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-port-mdpi");
        player.onNewLayout(vout, 1920, 1080, 0, 0, 1, 1);
        // Portrait 400x800 dp at mdpi: the 1920x1080 video fills the width, 400 wide and
        // 400*1080/1920 = 225 high.
        assertEquals(400, view.getLayoutParams().width);
        assertEquals(225, view.getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land-mdpi");
        player.onNewLayout(vout, 1920, 1080, 0, 0, 1, 1);
        // A zero video width is ignored, leaving the landscape size from the call before.
        player.onNewLayout(vout, 0, 1080, 0, 0, 1, 1);
        // Landscape 800x400: the video fills the height, 400 high and 400*1920/1080 = 711.1 wide,
        // kept as 711.
        assertEquals(711, view.getLayoutParams().width);
        assertEquals(400, view.getLayoutParams().height);
    }
}
