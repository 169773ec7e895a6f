// Stand-in for the device SDK: a display dongle of the maker's own kind found on the network.
package com.teltetix.androidkit.ezcast.imp.ezdisplay;

import com.teltetix.androidkit.ezcast.imp.NetworkDeviceInfo;

import java.net.InetAddress;
import java.util.Map;

public class PigeonDeviceInfo extends NetworkDeviceInfo {
    public PigeonDeviceInfo(String name, InetAddress address, Map<String, String> parameters) {
        super(name, address, parameters);
    }
}
