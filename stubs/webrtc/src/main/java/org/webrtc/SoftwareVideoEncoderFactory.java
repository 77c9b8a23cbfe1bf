// Stand-in for the WebRTC Android library's SoftwareVideoEncoderFactory, written for this SDK's tests (no media flows).
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    public SoftwareVideoEncoderFactory() {
    }
}
