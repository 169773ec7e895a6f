// Stand-in for the device SDK: the type names of the maker's own display dongles.
package com.teltetix.device.pigeon;

import com.teltetix.androidkit.ezcast.imp.ezdisplay.PigeonDeviceInfo;

public class PigeonDeviceTypes {
    public static final String DEFAULT_TYPE = "pigeon";

    /** The device's "type" parameter, or DEFAULT_TYPE when it has none. */
    public static String getDeviceType(PigeonDeviceInfo device) {
        String type = device.getParameter("type");
        return type != null && type.length() > 0 ? type : DEFAULT_TYPE;
    }
}
