/*
 * Trickle-ICE variant of PCObserver that reports gathering as finished at once instead of waiting.
 * It forwards each local candidate to the call interface as JSON with candidate, sdpMid and
 * sdpMLineIndex fields. All other events keep the base handling.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import com.welvovik.cpaas.mobile.core.webrtc.utils.WebRTCThreadDispatcher;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

class PCObserverTrickle extends PCObserver {
    protected PCObserverTrickle() {
        TAG = "WebRTC.PCObserverTrickle";
        this.threadDispatcher = WebRTCThreadDispatcher.getInstance();
    }

    /**
     * Fires immediately, so no timeout is scheduled and the base class's relay-waiting logic never
     * runs.
     */
    @Override
    protected void waitUntilICEGatheringComplete(ICEGatheringCompletionInterface completion) {
        completion.onFinished();
    }

    // PeerConnection delegates

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {

                LogManager.log(LogLevel.INFO, TAG, "New ICE Candidate: " + candidate);
                JSONObject candidateJSOn = new JSONObject();

                try {
                    candidateJSOn.put("candidate", candidate.sdp);
                    candidateJSOn.put("sdpMid", candidate.sdpMid);
                    candidateJSOn.put("sdpMLineIndex", candidate.sdpMLineIndex);
                    // Each candidate is sent on its own as soon as its dispatched task runs,
                    // rather than collected into the SDP.
                    webRTCCall.getWebRTCCallInterface().onIceCandidate(candidateJSOn);
                } catch (JSONException e) {
                    LogManager.log(LogLevel.ERROR, TAG, "JSON parse exception" , e);
                }

            }
        });
    }

}
