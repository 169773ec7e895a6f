package com.teltetix.iezvu.demo;

import com.teltetix.androidkit.ezcast.DisplayApi;
import com.teltetix.androidkit.ezcast.DisplayApiBuilder;

/**
 * The phone is the display: it keeps the last JPEG frame it was sent.
 */
public class DemoDisplayApi extends DemoApi implements DisplayApi {
    private volatile byte[] lastFrame;

    public DemoDisplayApi(DisplayApiBuilder builder) {
        super();
    }

    @Override
    public boolean displayImage(byte[] jpeg) {
        lastFrame = jpeg;
        return true;
    }

    /** The last frame sent, or null before any. */
    public byte[] getLastFrame() {
        return lastFrame;
    }
}
