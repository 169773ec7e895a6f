/*
 * Plays one media URL on a cast device and shows the player's progress as text. onCreate reads the
 * URL, an optional title and a device from the intent extras. The special URL "playlist" is
 * resolved to the start item of a JSON playlist, and a missing device falls back to the manager's
 * connected device. onCreate then gets that device's MediaPlayerApi, gives the demo player the
 * window's TextureView and calls play. The listener callbacks update the state text through
 * showState, and onDestroy stops and disconnects the player. isSupportedMedia is a separate static
 * check by file extension.
 */
package com.teltetix.ezdisplay.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.TextView;

import com.optoma.hdcastpro.R;
import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.androidkit.ezcast.MediaPlayerApi;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.demo.DemoMediaPlayer;
import com.teltetix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Plays the extras' media (or the playlist's start item) on the device's MediaPlayerApi and shows
 * the player's state. The demo device plays into this window's TextureView.
 */
public class MediaPlayerWindow extends Activity implements MediaPlayerApi.MediaPlayerStateListener {
    private static final String TAG = "MediaPlayerWindow";
    private static final String KEY_MEDIA_URL = "media_url";
    private static final String KEY_PLAYLIST = "com.teltetix.iezvu.urldivertinfoclass.playlist_bundle_item_key";
    private static final String KEY_WEB_INFO = "com.teltetix.iezvu.urldivertinfoclass.web_video_bundle_item_key";
    private static final String KEY_TITLE = "com.teltetix.MediaPlayerWindow.title";
    private static final String KEY_DEVICE = "com.teltetix.remote.MediaPlayerWindow.device_info";

    /**
     * Lowercase extensions without the dot, matched after isSupportedMedia normalizes its input.
     */
    private static final Set<String> VIDEO = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "mov", "mkv", "avi", "wmv", "flv", "webm", "3gp", "ts", "mts", "m2ts",
            "mpg", "mpeg", "rmvb", "m3u8"));
    private static final Set<String> AUDIO = new HashSet<String>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "flac", "wma"));

    private TextView stateView;
    private MediaPlayerApi player;

    /** Video extensions, and audio ones when includeAudio; case and a leading dot are ignored. */
    public static boolean isSupportedMedia(String ext, boolean includeAudio) {
        if (ext == null) {
            return false;
        }
        // Only one leading dot is stripped: ".MP4" becomes "mp4" and matches, while "..mp4"
        // becomes ".mp4" and does not.
        String e = ext.startsWith(".") ? ext.substring(1) : ext;
        // Locale.US keeps lowercasing the same whatever the device language, so "AVI" always
        // becomes "avi".
        e = e.toLowerCase(Locale.US);
        return VIDEO.contains(e) || (includeAudio && AUDIO.contains(e));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player_window);
        TextureView textureView = (TextureView) findViewById(R.id.media_player_texture);
        stateView = (TextView) findViewById(R.id.media_player_state);

        Bundle extras = getIntent().getExtras();
        String url = null;
        String title = null;
        DeviceInfo device = null;
        if (extras != null) {
            // The class loader is set before getParcelable so the DeviceInfo in the extras can be
            // unparcelled with the app's classes.
            extras.setClassLoader(getClassLoader());
            url = extras.getString(KEY_MEDIA_URL);
            Bundle webInfo = extras.getBundle(KEY_WEB_INFO);
            if (webInfo != null) {
                title = webInfo.getString(KEY_TITLE);
            }
            // The literal URL "playlist" means the real URL is inside the playlist JSON; if that
            // cannot be read, url becomes null and the error state is shown.
            if ("playlist".equals(url)) {
                url = startItemUrl(extras.getString(KEY_PLAYLIST));
            }
            device = extras.getParcelable(KEY_DEVICE);
        }
        if (device == null) {
            device = EzCastManager.getInstance().getConnectedDevice();
        }
        // A missing device leaves player null, and so does a missing URL path; either way the
        // error state is shown and play is never called.
        player = device != null ? device.getMediaPlayerApi(this) : null;
        if (url == null || player == null) {
            showState(getString(R.string.player_state_error));
            return;
        }
        // Only the demo player gets the TextureView, since it plays on the phone itself.
        if (player instanceof DemoMediaPlayer) {
            ((DemoMediaPlayer) player).setTextureView(textureView);
        }
        showState(getString(R.string.player_state_loading));
        // An exception from play is logged and shown as the error state; the window stays open.
        try {
            player.play(this, url, null, null, title);
        } catch (Exception e) {
            Logger.error(TAG, "Cannot play " + url, e);
            showState(getString(R.string.player_state_error));
        }
    }

    /** "src" (else "url") of playlist[start_index], or null for a bad playlist. */
    private static String startItemUrl(String playlist) {
        if (playlist == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(playlist);
            JSONArray items = json.getJSONArray("playlist");
            // start_index defaults to 0. An index past the end makes getJSONObject throw a
            // JSONException, which the catch turns into null. For
            // {"start_index":1,"playlist":[{"src":"a"},{"src":"","url":"b"}]}, the empty src of
            // item 1 falls back to url, giving "b".
            JSONObject item = items.getJSONObject(json.optInt("start_index", 0));
            String src = item.optString("src", "");
            // optString with a null fallback returns null when "url" is missing, so an item with
            // neither key yields null.
            return src.isEmpty() ? item.optString("url", null) : src;
        } catch (JSONException e) {
            Logger.error(TAG, "Bad playlist", e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // player is null when setup failed, so only a player that was created is stopped and
        // disconnected.
        if (player != null) {
            player.stop();
            player.disconnect();
            player = null;
        }
        super.onDestroy();
    }

    private void showState(final String text) {
        // The update is posted through runOnUiThread because the player callbacks may run off the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateView.setText(text);
            }
        });
    }

    @Override
    public void mediaPlayerTimeDidChange(MediaPlayerApi api, long seconds) {
        showState(getString(R.string.player_state_time, seconds));
    }

    @Override
    public void mediaPlayerDidStop(MediaPlayerApi api, MediaPlayerApi.Cause cause) {
        showState(getString(R.string.player_state_stopped));
    }

    @Override
    public void mediaPlayerDidStart(MediaPlayerApi api) {
        showState(getString(R.string.player_state_started));
    }

    /**
     * The duration is ignored; only time, start and stop change the text.
     */
    @Override
    public void mediaPlayerDurationIsReady(MediaPlayerApi api, long seconds) {
    }
}
