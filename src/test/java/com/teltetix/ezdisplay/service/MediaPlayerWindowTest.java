/*
 * Tests MediaPlayerWindow as launched from a web page: a playlist message is sent through
 * WebViewerActivity's JsBridgeDispatcher, the window is built from the intent that activity
 * starts, and its state text is followed through loading, started, a seek and stopped on the demo
 * device. It also checks the error state for an unparsable playlist and the static media type
 * check.
 */
package com.teltetix.ezdisplay.service;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.webkit.WebView;
import android.widget.TextView;

import com.optoma.hdcastpro.R;
import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.ezdisplay.activity.WebViewerActivity;
import com.teltetix.ezdisplay.jsbridge.JsBridgeDispatcher;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.demo.DemoDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWindowTest {

    /** The page's "playlist" bridge call, and the window the web viewer starts for it. */
    private static ActivityController<MediaPlayerWindow> playlistFromPage(String playlist) {
        // A connected demo device must be set before the web viewer starts so the player has a
        // device to play on.
        EzCastManager.getInstance().setConnectedDevice(DemoDeviceInfo.createDemoDevice());
        Activity web = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        ((JsBridgeDispatcher) Shadows.shadowOf(webView).getJavascriptInterface("JsBridgeDispatcher"))
                .sendMessageFromJs("playlist", playlist, "cb1");
        // The started intent, with its extras, is reused to build the window itself.
        Intent intent = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(MediaPlayerWindow.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MediaPlayerWindow.class, intent).setup();
    }

    /**
     * Reads the media_player_state text that the window updates as playback changes.
     */
    private static String state(Activity window) {
        return ((TextView) window.findViewById(R.id.media_player_state)).getText().toString();
    }

    @Test
    public void pagePlaylistPlaysOnTheDemoDevice() {
        ActivityController<MediaPlayerWindow> controller = playlistFromPage(
                "{\"start_index\":1,\"playlist\":[{\"src\":\"http://127.0.0.1/a.mp4\"},{\"src\":\"http://127.0.0.1/b.mp4\"}]}");
        MediaPlayerWindow window = controller.get();
        // Before a surface exists the window stays in the loading state.
        assertEquals(window.getString(R.string.player_state_loading), state(window));
        TextureView view = window.findViewById(R.id.media_player_texture);
        // Making the surface texture available starts playback.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        assertEquals(window.getString(R.string.player_state_started), state(window));

        // The device info is carried in the intent extra; seeking through its media player API to
        // 7 updates the state text with that time.
        DeviceInfo device = window.getIntent().getParcelableExtra("com.teltetix.remote.MediaPlayerWindow.device_info");
        device.getMediaPlayerApi(window).seek(7);
        assertEquals(window.getString(R.string.player_state_time, 7), state(window));
        // Destroying the window leaves the state text at stopped.
        controller.pause().stop().destroy();
        assertEquals(window.getString(R.string.player_state_stopped), state(window));
    }

    @Test
    public void badPlaylistShowsTheError() {
        // An unparsable playlist puts the window in the error state.
        MediaPlayerWindow window = playlistFromPage("not json").get();
        assertEquals(window.getString(R.string.player_state_error), state(window));
    }

    @Test
    public void supportedMediaIgnoresCaseAndDotAndTakesAudioOnlyWhenAsked() {
        // A leading dot and upper case are ignored, mp3 passes only when audio is allowed, html
        // never passes, and null is rejected.
        assertTrue(MediaPlayerWindow.isSupportedMedia(".MP4", false));
        assertFalse(MediaPlayerWindow.isSupportedMedia("mp3", false));
        assertTrue(MediaPlayerWindow.isSupportedMedia("mp3", true));
        assertFalse(MediaPlayerWindow.isSupportedMedia("html", true));
        assertFalse(MediaPlayerWindow.isSupportedMedia(null, true));
    }
}
