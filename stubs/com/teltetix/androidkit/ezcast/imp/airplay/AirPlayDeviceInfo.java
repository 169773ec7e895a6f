// Stand-in for the device SDK: an AirPlay receiver found on the network.
package com.teltetix.androidkit.ezcast.imp.airplay;

import com.teltetix.androidkit.ezcast.imp.NetworkDeviceInfo;

import java.net.InetAddress;
import java.util.Map;

public class AirPlayDeviceInfo extends NetworkDeviceInfo {
    public AirPlayDeviceInfo(String name, InetAddress address, Map<String, String> parameters) {
        super(name, address, parameters);
    }
}
