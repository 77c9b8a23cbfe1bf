// Stand-in for the WebRTC Android library's MediaCodecUtils, written for this SDK's tests (no media flows).
package org.webrtc;

class MediaCodecUtils {
    // Name prefixes of the Android platform's software codecs.
    static final String[] SOFTWARE_IMPLEMENTATION_PREFIXES = {"OMX.google.", "c2.android."};

    private MediaCodecUtils() {
    }
}
