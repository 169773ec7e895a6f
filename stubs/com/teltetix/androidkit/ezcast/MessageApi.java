// Stand-in for the device SDK: the Message API of a device, which takes text messages for the device.
package com.teltetix.androidkit.ezcast;

public interface MessageApi {
    /** Sends one message to the device; false when the device did not take it. */
    boolean sendMessage(String message);
}
