// Stand-in for the WebRTC Android library's ScreenCapturerAndroid, written for this SDK's tests (no media flows).
// No MediaProjection is started; the calls are only recorded.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private volatile boolean capturing;
    private volatile int width;
    private volatile int height;
    private volatile int framerate;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
        capturing = true;
    }

    @Override
    public void stopCapture() throws InterruptedException {
        capturing = false;
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
