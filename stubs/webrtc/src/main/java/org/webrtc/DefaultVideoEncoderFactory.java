// Stand-in for the WebRTC Android library's DefaultVideoEncoderFactory, written for this SDK's tests (no media flows).
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    /**
     * All arguments are ignored; the real factory uses them to pick hardware encoders.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
