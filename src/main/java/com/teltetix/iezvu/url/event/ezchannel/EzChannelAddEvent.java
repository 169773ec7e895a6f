/*
 * Posts a form-encoded request to the cloud channel API on a new background thread. The request
 * carries the page's name, URL, source and type, plus the app's package name. The result is
 * toasted on the UI thread. Success means the JSON answer has a true "status". No answer, JSON
 * that does not parse, or a missing field all count as failure.
 */
package com.teltetix.iezvu.url.event.ezchannel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.teltetix.ezdisplay.http.request.HttpResponse;
import com.teltetix.utils.IoUtils;
import com.teltetix.utils.Logger;
import com.teltetix.utils.NetworkUtils;
import com.optoma.hdcastpro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Adds a page to the user's channel on the cloud and toasts the result. */
public class EzChannelAddEvent {

    /**
     * Bundle keys that EventUrl fills from the event URL's query parameters.
     */
    public static final String KEY_NAME = "com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.name";
    public static final String KEY_URL = "com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.url";
    public static final String KEY_FROM = "com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.from";
    public static final String KEY_TYPE = "com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.type";

    private static final String ADD_URL = "http://cloud.service.example/cloud/api/ezchannel/add/";

    /**
     * Needed by the background thread for runOnUiThread and for the toast's context.
     */
    private final Activity activity;

    public EzChannelAddEvent(Activity activity) {
        this.activity = activity;
    }

    public void execute(Bundle b) {
        // name is captured for the toast text as well as for the body.
        final String name = b.getString(KEY_NAME);
        // Each value is URL-encoded so that an & or = inside, say, a page URL cannot split the
        // form. A null value becomes empty, giving for example "name=&url=...".
        final String body = "name=" + encode(name)
                + "&url=" + encode(b.getString(KEY_URL))
                + "&from=" + encode(b.getString(KEY_FROM))
                + "&type=" + encode(b.getString(KEY_TYPE))
                + "&app_id=" + encode(NetworkUtils.getAppId(activity));
        // Network I/O runs off the main thread; the thread is neither kept nor cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean added = post(body);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context ctx = activity.getApplicationContext();
                        // Both strings take name as a format argument; a null name formats as
                        // "null".
                        int resId = added ? R.string.web_ezchannel_added : R.string.web_ezchannel_add_failed;
                        Toast.makeText(ctx, ctx.getString(resId, name), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    private static boolean post(String body) {
        HttpResponse response = IoUtils.post(ADD_URL, body, "application/x-www-form-urlencoded");
        try {
            // optBoolean defaults to false, so an answer without status counts as failure. A body
            // that is not JSON throws and ends in the catch.
            return response != null && new JSONObject(response.getBody()).optBoolean("status", false);
        } catch (JSONException e) {
            Logger.error("EzChannelAddEvent", "add to channel failed", e);
            return false;
        }
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always supported, so the catch only satisfies the checked exception.
            return value != null ? URLEncoder.encode(value, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
