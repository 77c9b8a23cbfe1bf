// Stand-in for the WebRTC Android library's VideoDecoderFactory, written for this SDK's tests (no media flows).
package org.webrtc;

/**
 * Lacks createDecoder(), getSupportedCodecs().
 */
public interface VideoDecoderFactory {
}
