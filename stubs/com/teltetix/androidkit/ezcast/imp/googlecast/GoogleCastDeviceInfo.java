// Stand-in for the device SDK: a Google Cast receiver found on the network.
package com.teltetix.androidkit.ezcast.imp.googlecast;

import com.teltetix.androidkit.ezcast.imp.NetworkDeviceInfo;

import java.net.InetAddress;
import java.util.Map;

public class GoogleCastDeviceInfo extends NetworkDeviceInfo {
    public GoogleCastDeviceInfo(String name, InetAddress address, Map<String, String> parameters) {
        super(name, address, parameters);
    }
}
