// Stand-in for the WebRTC Android library's SurfaceTextureHelper, written for this SDK's tests (no media flows).
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    /** The stand-in owns no thread or surface, so there is nothing to release. */
    public void dispose() {
    }
}
