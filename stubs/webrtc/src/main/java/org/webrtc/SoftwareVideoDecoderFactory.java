// Stand-in for the WebRTC Android library's SoftwareVideoDecoderFactory, written for this SDK's tests (no media flows).
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    public SoftwareVideoDecoderFactory() {
    }
}
