/*
 * Checks how ServiceBitmask reads a device's ezcast.service.android parameter, maps a bitmask
 * value to a ServiceType and tests the air-control bit. It also checks that every handler class
 * named by a service type loads. device() builds a PigeonDeviceInfo from alternating keys and
 * values, so it needs an even number of arguments.
 */
package com.teltetix.iezvu.service;

import static com.teltetix.iezvu.service.ServiceBitmask.*;
import static com.teltetix.iezvu.service.ServiceBitmask.ServiceType.*;
import static org.junit.Assert.*;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.androidkit.ezcast.imp.ezdisplay.PigeonDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceBitmaskTest {
    private static final String KEY = "ezcast.service.android";

    private static DeviceInfo device(String... keysAndValues) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new PigeonDeviceInfo("tv", null, parameters);
    }

    @Test
    public void readBitmaskTakesTheCountryKeyThenTheGenericKey() {
        // The key with the default locale's country appended wins over the plain key; another
        // country's key, such as ZZ, is ignored and the plain key is used.
        assertEquals(8, readBitmask(device(KEY + "." + Locale.getDefault().getCountry(), "8", KEY, "4")));
        assertEquals(4, readBitmask(device(KEY + ".ZZ", "8", KEY, "4")));
        // A device with no such parameter gives -1.
        assertEquals(-1, readBitmask(device()));
        assertEquals(SERVICE_WIFIAP.getBitmask(), readBitmask(device(KEY, "80000000")));
        // An unparsable value is not caught: NumberFormatException reaches the caller.
        assertThrows(NumberFormatException.class, () -> readBitmask(device(KEY, "zz")));
    }

    @Test
    public void findServiceMatchesTheWholeValue() {
        for (ServiceType service : getServices()) {
            assertSame(service, findService(service.getBitmask()));
        }
        // findService matches the whole value exactly: 3 maps to SERVICE_ADVANCED, while 5 and -1
        // match no service.
        assertSame(SERVICE_ADVANCED, findService(3));
        assertNull(findService(5));
        assertNull(findService(-1));
    }

    @Test
    public void supportsAirControlReadsItsBit() {
        // 800000 counts as supporting air control, and 7fffff does not.
        assertTrue(supportsAirControl(device(KEY, "800000")));
        assertFalse(supportsAirControl(device(KEY, "7fffff")));
        // A device without the parameter is treated as supporting air control.
        assertTrue(supportsAirControl(device()));
    }

    @Test
    public void everyHandlerClassLoads() throws Exception {
        for (ServiceType service : ServiceType.values()) {
            if (service.getHandlerClass() != null) {
                // Class.forName loads and initializes each handler class, so a class that fails to
                // load or initialize fails the test.
                Class.forName(service.getHandlerClass().getName());
            }
        }
    }
}
