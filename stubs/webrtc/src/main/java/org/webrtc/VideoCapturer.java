// Stand-in for the WebRTC Android library's VideoCapturer, written for this SDK's tests (no media flows).
package org.webrtc;

import android.content.Context;

/**
 * No dispose(), unlike WebRTC's.
 */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    boolean isScreencast();
}
