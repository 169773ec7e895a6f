// Stand-in for the device SDK: an Android receiver app found on the network.
package com.teltetix.androidkit.ezcast.imp.androidrx;

import com.teltetix.androidkit.ezcast.imp.NetworkDeviceInfo;

import java.net.InetAddress;
import java.util.Map;

public class AndroidRxInfo extends NetworkDeviceInfo {
    public AndroidRxInfo(String name, InetAddress address, Map<String, String> parameters) {
        super(name, address, parameters);
    }
}
