/*
 * Checks UploadService.uploadInfo against a local CloudStandIn server, started before and stopped
 * after each test, whose recorded request bodies show what was posted. With id 98811783 and valid
 * JSON exactly one body arrives. It keeps the caller's event, while os_type, app_id, app_version
 * and usb_streaming are set by the service. Any other id, or a payload that is not JSON, posts
 * nothing.
 */
package com.teltetix.ezdisplay.util;

import static org.junit.Assert.*;

import android.content.Context;

import cloudstandin.CloudStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CloudStandIn cloud = new CloudStandIn();

    @Before
    public void start() throws Exception {
        cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void payloadReachesTheUploadAddress() throws Exception {
        UploadService.uploadInfo(context, "98811783", "{\"event\":\"play\",\"os_type\":\"x\"}");
        // The body is checked as soon as uploadInfo returns, so the post has completed before the
        // call returns.
        assertEquals(1, cloud.getUploadBodies().size());
        JSONObject body = new JSONObject(cloud.getUploadBodies().get(0));
        assertEquals("play", body.getString("event"));
        // The caller sent os_type x; the posted body carries android instead.
        assertEquals("android", body.getString("os_type"));
        assertEquals("com.optoma.hdcastpro", body.getString("app_id"));
        assertEquals("1.0", body.getString("app_version"));
        assertTrue(body.getBoolean("usb_streaming"));
    }

    @Test
    public void otherIdOrBadJsonSendsNothing() {
        UploadService.uploadInfo(context, "98811784", "{}");
        UploadService.uploadInfo(context, "98811783", "not json");
        // Neither a different id with valid JSON nor the known id with unparsable text produces a
        // request.
        assertTrue(cloud.getUploadBodies().isEmpty());
    }
}
