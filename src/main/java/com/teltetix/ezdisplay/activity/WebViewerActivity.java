/*
 * Launches the web viewer. The activity copies its intent extras into a bundle and fills in the
 * "web" category when none is given. It then hands the bundle to a WebViewerFragment added under a
 * fixed tag. When the activity is recreated, the framework restores that fragment, and it is found
 * again by the tag instead of being added twice. Back presses go to the fragment first, and URLs
 * passed up by the viewer run through EventUrl.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltetix.iezvu.delegate.UrlHandler;
import com.teltetix.iezvu.url.event.EventUrl;

/**
 * The launcher: hosts WebViewerFragment with the intent's extras as its arguments
 * ("default_url", "com.teltetix.MediaPlayerWindow.category" (default "web"), "ezboardinfo", ...).
 */
public class WebViewerActivity extends Activity implements UrlHandler {

    private static final String FRAGMENT_TAG = "web_viewer";
    private static final String CATEGORY_KEY = "com.teltetix.MediaPlayerWindow.category";

    private WebViewerFragment fragment;

    /** The intent that opens url in the web viewer under the category. */
    public static Intent createIntent(Context context, String url, String category) {
        return new Intent(context, WebViewerActivity.class)
                .putExtra("default_url", url)
                .putExtra(CATEGORY_KEY, category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start builds the fragment; after a restore the saved fragment already
        // exists, and adding another would stack two viewers in android.R.id.content.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            if (getIntent().getExtras() != null) {
                args.putAll(getIntent().getExtras());
            }
            // A category given by the caller, such as "ezchannel" from createIntent, is kept; the
            // default applies only when the key holds no string.
            if (args.getString(CATEGORY_KEY) == null) {
                args.putString(CATEGORY_KEY, "web");
            }
            fragment = new WebViewerFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, FRAGMENT_TAG).commit();
        } else {
            fragment = (WebViewerFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // fragment is null if the tag lookup found nothing; then the default back behaviour runs
        // directly.
        if (fragment != null && fragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean handleUrl(String url) {
        return EventUrl.execute(this, url);
    }
}
