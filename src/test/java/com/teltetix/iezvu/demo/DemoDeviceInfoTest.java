/*
 * Checks that a demo device written to a Parcel and read back keeps its name, vendor, parameters
 * and address. It also checks that the device offers a display API and a media player but no
 * audio, message or authorization API. roundTrip writes with writeParcelable, reads from position
 * 0 with the demo class's loader, then recycles the parcel.
 */
package com.teltetix.iezvu.demo;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.teltetix.androidkit.ezcast.*;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoDeviceInfoTest {

    private static DemoDeviceInfo roundTrip(DemoDeviceInfo device) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(device, 0);
        // Rewinds to the start; without it the read would begin past the written data.
        parcel.setDataPosition(0);
        DemoDeviceInfo copy = parcel.readParcelable(DemoDeviceInfo.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void demoDeviceSurvivesAParcelAndOffersOnlyDisplayAndPlayer() {
        DemoDeviceInfo device = roundTrip(DemoDeviceInfo.createDemoDevice());
        assertNull(device.getIpAddress());
        assertEquals("On the Phone", device.getName());
        assertEquals("Demo", device.getVendor());
        assertEquals("13b4cf", device.getParameter("EZCast.Service.Android"));
        // The iOS service key has no value on the demo device.
        assertNull(device.getParameter("ezcast.service.ios"));
        assertTrue(device.getDisplayApi() instanceof DemoDisplayApi);
        assertTrue(device.getMediaPlayerApi(null) instanceof DemoMediaPlayer);
        // Each builder is accepted, but the demo device returns null for audio, message and
        // authorization APIs.
        assertNull(device.createAudioApi(new AudioApiBuilder()));
        assertNull(device.createMessageApi(new MessageApiBuilder()));
        assertNull(device.createAuthorizationApi(new AuthorizationApiBuilder()));
    }

    @Test
    public void addressSurvivesAParcel() throws Exception {
        DemoInfo info = new DemoInfo();
        info.setIpAddress(InetAddress.getByName("127.0.0.5"));
        // A set address is carried through the parcel, unlike the default demo device, whose
        // address is null.
        assertEquals(info.getIpAddress(), roundTrip(new DemoDeviceInfo(info)).getIpAddress());
    }
}
