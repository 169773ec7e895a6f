package com.teltetix.iezvu.activity;

import android.app.Activity;
import android.os.Bundle;

import com.teltetix.ezdisplay.activity.WebViewerActivity;

/** Opens the notification's link in the web viewer (category "ezchannel") and closes. */
public class EZChannelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("ezchannel.notify.intent.data.key");
        startActivity(WebViewerActivity.createIntent(this, url, "ezchannel"));
        finish();
    }
}
