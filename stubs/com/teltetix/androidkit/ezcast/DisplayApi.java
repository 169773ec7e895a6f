// Stand-in for the device SDK: the display API, which shows still JPEG frames on a device.
package com.teltetix.androidkit.ezcast;

public interface DisplayApi {
    /** Shows one JPEG frame; false when the device did not take it. */
    boolean displayImage(byte[] jpeg);
}
