package com.welvovik.cpaas.mobile.core.webrtc;

import com.welvovik.cpaas.mobile.core.webrtc.utils.WebRTCMediaState;

import org.json.JSONObject;

/**
 * Interface that SDK should implement to interact with WebRTC module.
 */

public interface WebRTCCallInterface {

    /**
     * Enum that represents the state of WebRTC Connection
     */
    enum WRTCConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    /**
     * Called when the media state derived from the negotiated SDPs changes.
     */
    void webRTCMediaStateChanged(WebRTCMediaState state);

    void additionalInfo(String action, String type, long time);

    /**
     * Passes each local ICE candidate to the SDK as JSON for signalling.
     */
    void onIceCandidate(JSONObject iceCandidate);

    void didChangeIceConnectionState(WRTCConnectionState connectionState);

}
