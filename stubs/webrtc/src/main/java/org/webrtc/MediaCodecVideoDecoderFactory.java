// Stand-in for the WebRTC Android library's MediaCodecVideoDecoderFactory, written for this SDK's tests (no media flows).
// Only PlatformSoftwareVideoDecoderFactory (in the SDK sources) extends it.
package org.webrtc;

class MediaCodecVideoDecoderFactory implements VideoDecoderFactory {
    MediaCodecVideoDecoderFactory(EglBase.Context sharedContext, String[] codecAllowedPrefixes, String[] codecDisallowedPrefixes) {
    }
}
