// Stand-in for the WebRTC Android library's AudioSource, written for this SDK's tests (no media flows).
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }
}
