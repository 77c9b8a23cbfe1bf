// Stand-in for the WebRTC Android library's AudioDeviceModule, written for this SDK's tests (no media flows).
package org.webrtc.audio;

/**
 * Lacks WebRTC's native-pointer and mute methods.
 */
public interface AudioDeviceModule {
    void release();
}
