package com.teltetix.iezvu.media.streaming;

public class StreamingTypes {
    /** How the screen reaches the device: H.264 video, screen capture, or still JPEG images. */
    public enum StreamMode {
        H264_STREAMING, CAPTURE, IMAGE
    }
}
