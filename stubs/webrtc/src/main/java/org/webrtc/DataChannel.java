// Stand-in for the WebRTC Android library's DataChannel, written for this SDK's tests (no media flows).
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
