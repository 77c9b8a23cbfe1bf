// Stand-in for the WebRTC Android library's StatsObserver, written for this SDK's tests (no media flows).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
