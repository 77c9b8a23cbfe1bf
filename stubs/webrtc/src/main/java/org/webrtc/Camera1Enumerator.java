// Stand-in for the WebRTC Android library's Camera1Enumerator, written for this SDK's tests (no media flows).
// Always lists one front and one back camera; no android.hardware.Camera is opened.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.Executor;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT_CAMERA = "Camera 0, Facing front";
    private static final String BACK_CAMERA = "Camera 1, Facing back";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[] {FRONT_CAMERA, BACK_CAMERA};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return BACK_CAMERA.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!isFrontFacing(deviceName) && !isBackFacing(deviceName)) {
            return null;
        }
        // The events handler is ignored, unlike the real enumerator, which hands it to the
        // capturer.
        return new Capturer(isFrontFacing(deviceName));
    }

    // Reports its capture size to its VideoSource; camera switches are reported on the stand-in "webrtc-camera"
    // thread.
    private static class Capturer implements CameraVideoCapturer {
        private static final Executor CAMERA_THREAD = PeerConnectionFactory.newStandInThread("webrtc-camera");

        private volatile CapturerObserver capturerObserver;
        private volatile boolean front;

        Capturer(boolean front) {
            this.front = front;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.capturerObserver = capturerObserver;
        }

        /**
         * No camera opens and no frames flow, unlike the real capturer.
         */
        @Override
        public void startCapture(int width, int height, int framerate) {
            changeCaptureFormat(width, height, framerate);
        }

        @Override
        public void stopCapture() throws InterruptedException {
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            if (capturerObserver instanceof VideoSource.Observer) {
                ((VideoSource.Observer) capturerObserver).frameSize(width, height);
            }
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(final CameraSwitchHandler switchEventsHandler) {
            front = !front;
            final boolean isFront = front;
            if (switchEventsHandler != null) {
                CAMERA_THREAD.execute(() -> switchEventsHandler.onCameraSwitchDone(isFront));
            }
        }
    }
}
