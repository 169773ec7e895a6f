package com.teltetix.iezvu.activity;

import android.app.Activity;
import android.os.Bundle;

import com.teltetix.ezdisplay.activity.WebViewerActivity;

/** Opens the notification's link in the web viewer (category "web") and closes. */
public class ShoppingHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("actions.ezcast.notification.intent,data");
        startActivity(WebViewerActivity.createIntent(this, url, "web"));
        finish();
    }
}
