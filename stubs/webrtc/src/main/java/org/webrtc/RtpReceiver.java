// Stand-in for the WebRTC Android library's RtpReceiver, written for this SDK's tests (no media flows).
package org.webrtc;

public class RtpReceiver {
    RtpReceiver() {
    }
}
