// Stand-in for the WebRTC Android library's CapturerObserver, written for this SDK's tests (no media flows).
package org.webrtc;

public interface CapturerObserver {
}
