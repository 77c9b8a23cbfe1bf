// Stand-in for the WebRTC Android library's DefaultVideoDecoderFactory, written for this SDK's tests (no media flows).
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    /**
     * The EGL context is ignored; the real factory uses it for hardware decoding.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
