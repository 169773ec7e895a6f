/*
 * Exposes a fixed build flag: EzChannel support is switched on.
 */
package com.teltetix.iezvu.config;

/** Build settings. */
public class AppConfig {

    private static final boolean EZCHANNEL_SUPPORTED = true;

    public static boolean isEzChannelSupported() {
        return EZCHANNEL_SUPPORTED;
    }
}
