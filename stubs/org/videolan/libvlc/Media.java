// Stand-in for libVLC's Media: a location to play. Nothing is opened; its length is the one it was told (0 = unknown).
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private static long defaultLength;
    private final long length;

    public Media(LibVLC libVlc, Uri uri) {
        this(libVlc, uri.toString());
    }

    public Media(LibVLC libVlc, String path) {
        this.length = defaultLength;
    }

    /** The length in ms that the next Media objects report (a stand-in knob; 0 means unknown). */
    public static void setDefaultLength(long lengthMs) {
        defaultLength = lengthMs;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }

    long getLength() {
        return length;
    }
}
