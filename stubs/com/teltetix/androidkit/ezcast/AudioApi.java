// Stand-in for the device SDK: the Audio API of a device (no calls are used by the app).
package com.teltetix.androidkit.ezcast;

public interface AudioApi {
}
