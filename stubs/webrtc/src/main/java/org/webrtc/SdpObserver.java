// Stand-in for the WebRTC Android library's SdpObserver, written for this SDK's tests (no media flows).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
