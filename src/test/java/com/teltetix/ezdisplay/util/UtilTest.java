/*
 * Exercises AppUtils' version, name, type, checksum and JSON helpers, the ImageLoaderHolder
 * singleton, the three MirrorPreferences flags and StatusBarHelper under Robolectric. Device info
 * objects are built with explicit parameter maps, so each helper sees only the fields set here.
 * flags() joins the three flags in the order mirror status, user triggered, wire connected.
 */
package com.teltetix.ezdisplay.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetix.androidkit.ezcast.imp.airplay.AirPlayDeviceInfo;
import com.teltetix.androidkit.ezcast.imp.androidrx.AndroidRxInfo;
import com.teltetix.androidkit.ezcast.imp.ezdisplay.PigeonDeviceInfo;
import com.teltetix.androidkit.ezcast.imp.googlecast.GoogleCastDeviceInfo;
import com.teltetix.iezvu.demo.DemoDeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appAndDeviceInfoAndTypes() throws Exception {
        // Both the app version and the protocol version read as 1.0 in the test application.
        assertEquals("1.0 1.0", AppUtils.getAppVersion(context) + " " + AppUtils.getProtocolVersion(context));
        Map<String, String> p = new HashMap<String, String>();
        p.put("name", "Hall");
        // The name given to the constructor wins over the name parameter Hall.
        assertEquals("TV", AppUtils.getDeviceName(new PigeonDeviceInfo("TV", null, p)));
        p.put("deviceid", "abc");
        p.put("type", "ezcast");
        // With no constructor name the JSON takes its name from the name parameter and its id from
        // deviceid; keys appear in the order id, type, name, checksum.
        JSONObject json = AppUtils.toDeviceJson(new PigeonDeviceInfo(null, null, p));
        assertEquals("{\"id\":\"abc\",\"type\":\"ezcast\",\"name\":\"Hall\",\"checksum\":\"e0bd84c7b60c59fe1b587bcaf4f5d2ae\"}", json.toString());
        assertEquals("airplay", AppUtils.getDeviceType(new AirPlayDeviceInfo("a", null, null)));
        assertEquals("ezscreen", AppUtils.getDeviceType(new AndroidRxInfo("a", null, null)));
        assertEquals("chromecast", AppUtils.getDeviceType(new GoogleCastDeviceInfo("a", null, null)));
        // The demo device matches none of the known device kinds, so its type is unknown.
        assertEquals("unknown", AppUtils.getDeviceType(DemoDeviceInfo.createDemoDevice()));
    }

    @Test
    public void missingDeviceOrId() throws Exception {
        // A null device gives an empty name and an empty JSON object rather than an exception.
        assertEquals("", AppUtils.getDeviceName(null));
        assertEquals("{}", AppUtils.toDeviceJson(null).toString());
        AirPlayDeviceInfo noId = new AirPlayDeviceInfo("a", null, null);
        // With no deviceid the checksum is null, and the JSON leaves out both id and checksum.
        assertNull(AppUtils.getDeviceChecksum(noId));
        assertEquals("{\"type\":\"airplay\",\"name\":\"a\"}", AppUtils.toDeviceJson(noId).toString());
    }

    @Test
    public void sharedLoaderAndMirrorFlags() {
        ImageLoader loader = ImageLoaderHolder.getImageLoader(context);
        assertTrue(loader.isInited());
        // A second call returns the same loader instance, which is already initialized.
        assertSame(loader, ImageLoaderHolder.getImageLoader(context));
        assertEquals("false false false", flags());
        MirrorPreferences.setUserTriggeredMirror(context, true);
        // A null context is ignored, so mirror status stays false.
        MirrorPreferences.setMirrorStatus(null, true);
        assertEquals("false true false", flags());
        MirrorPreferences.setWireConnected(context, true);
        // Each flag is stored on its own: turning user-triggered off leaves mirror status and wire
        // connected on.
        MirrorPreferences.setMirrorStatus(context, true);
        MirrorPreferences.setUserTriggeredMirror(context, false);
        assertEquals("true false true", flags());
        // Only checks that collapsing the status bar does not throw under Robolectric.
        StatusBarHelper.collapseStatusBar(context);
    }

    private String flags() {
        return MirrorPreferences.getMirrorStatus(context) + " " + MirrorPreferences.isUserTriggeredMirror(context)
                + " " + MirrorPreferences.isWireConnected(context);
    }
}
