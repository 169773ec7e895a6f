// Stand-in for libVLC's VLCEvent: an engine event with its raw type number.
package org.videolan.libvlc;

public class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
