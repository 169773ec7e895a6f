/*
 * Drives the push-message path end to end. A RECEIVE broadcast must start GcmIntentService, whose
 * handling posts at most one notification, under id 1. Tapping it either opens a helper screen
 * that finishes and forwards the link to WebViewerActivity, or gives a mailto view intent.
 * receive() runs the service on the test thread, and tap() wraps a title, body and action into the
 * aps JSON, so every case shares one setup.
 */
package com.teltetix.iezvu.cloudmessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.teltetix.ezdisplay.activity.WebViewerActivity;
import com.teltetix.iezvu.activity.EZChannelActivity;
import com.teltetix.iezvu.activity.ShoppingHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification receive(String type, String aps) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_type", type).putExtra("aps", aps));
        // Lets the broadcast receiver run so that it starts the service.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly, so the work finishes before the notification is read.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).size() <= 1);
        // Returns null when no notification with id 1 was posted.
        return shadowOf(nm).getNotification(1);
    }

    private Intent tap(String type, String data, Class<?> screen) {
        Notification n = receive("gcm", "{\"alert\":{\"title\":\"T\",\"body\":\"B\",\"action\":{\"type\":\""
                + type + "\",\"data\":\"" + data + "\"}}}");
        // The alert's title and body become the notification's title and text.
        assertEquals("T B", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        // A null screen means the content intent is returned unchecked, for actions that open no
        // helper activity.
        if (screen == null) {
            return i;
        }
        assertEquals(screen.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), i).setup().get();
        // The helper screen finishes at once after passing the data on to the viewer as
        // default_url.
        assertTrue(a.isFinishing());
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(data, web.getStringExtra("default_url"));
        return web;
    }

    @Test
    public void linkMessageOpensShoppingHelpThenWebViewer() {
        tap("link", "https://a.example/p", ShoppingHelpActivity.class);
    }

    @Test
    public void mailtoAndChannelActions() {
        // A mailto link gives a plain ACTION_VIEW intent for that address instead of a helper
        // screen.
        Intent mail = tap("LINK", "mailto:x@a.example", null);
        assertEquals(Intent.ACTION_VIEW + " mailto:x@a.example", mail.getAction() + " " + mail.getDataString());
        // An ezchannel#link action goes through EZChannelActivity, which also tags the viewer with
        // category ezchannel.
        Intent web = tap("ezchannel#link", "https://a.example/c", EZChannelActivity.class);
        assertEquals("ezchannel", web.getStringExtra("com.teltetix.MediaPlayerWindow.category"));
    }

    @Test
    public void otherTypesPostNothingBadPayloadsPostEmpty() {
        // send_error and deleted_messages types post no notification.
        assertNull(receive("send_error", "{}"));
        assertNull(receive("deleted_messages", "{}"));
        // A gcm message whose aps is missing or not JSON still posts a notification, with an empty
        // title and no content intent.
        for (String aps : new String[] {null, "not json"}) {
            Notification n = receive("gcm", aps);
            assertEquals("", n.extras.getString(Notification.EXTRA_TITLE));
            assertNull(n.contentIntent);
        }
    }
}
