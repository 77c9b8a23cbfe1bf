// Stand-in for the WebRTC Android library's DtmfSender, written for this SDK's tests (no media flows).
package org.webrtc;

public class DtmfSender {
    private final boolean canInsert;

    DtmfSender(boolean canInsert) {
        this.canInsert = canInsert;
    }

    public boolean canInsertDtmf() {
        return canInsert;
    }

    /**
     * Tones, duration and gap are ignored; the real sender queues the tones for sending.
     */
    public boolean insertDtmf(String tones, int duration, int interToneGap) {
        return canInsert;
    }
}
