// Stand-in for the WebRTC Android library's RtpSender, written for this SDK's tests (no media flows).
package org.webrtc;

public class RtpSender {
    private final MediaStreamTrack track;
    private final DtmfSender dtmfSender;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
        // Only audio senders can send DTMF.
        this.dtmfSender = new DtmfSender(track instanceof AudioTrack);
    }

    public MediaStreamTrack track() {
        return track;
    }

    public DtmfSender dtmf() {
        return dtmfSender;
    }
}
