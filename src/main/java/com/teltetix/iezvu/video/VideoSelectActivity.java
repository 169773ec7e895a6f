/*
 * Opens the system content picker for a video on first creation. It then passes the chosen item's
 * URI, an autoplay flag and the launching intent's device to EzCastManager.startMediaPlayer. The
 * activity finishes after any result, whether a video was picked or not.
 */
package com.teltetix.iezvu.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltetix.iezvu.EzCastManager;

/**
 * Lets the user pick a video and plays it on the device passed in
 * "com.teltetix.BaseEZCastActivity.device_info".
 */
public class VideoSelectActivity extends Activity {
    private static final int REQUEST_PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the picker is already open and its result
        // still arrives.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI skips playback but
        // still finishes.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.teltetix.MediaPlayerWindow.category", "video");
            bundle.putString("media_url", data.getData().toString());
            bundle.putBoolean("autoplay", true);
            // Copies the device from the launching intent's extra to the player's key; it is null
            // if the caller passed none.
            bundle.putParcelable("com.teltetix.remote.MediaPlayerWindow.device_info",
                    getIntent().getParcelableExtra("com.teltetix.BaseEZCastActivity.device_info"));
            EzCastManager.getInstance().startMediaPlayer(this, bundle, 0);
        }
        // Finishes on every result, so the activity never outlives the picker.
        finish();
    }
}
