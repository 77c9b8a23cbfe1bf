// Stand-in for the WebRTC Android library's AudioTrack, written for this SDK's tests (no media flows).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
