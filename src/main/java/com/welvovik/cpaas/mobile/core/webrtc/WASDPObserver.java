/*
 * Applies a remote SDP in two passes through the base setRemoteSDP. It first sets a copy with the
 * video track removed, which drops the remote video stream. It then sets the original SDP. A
 * failure in the first pass goes straight to the caller's handler, and the original is never
 * applied.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import com.welvovik.cpaas.mobile.core.webrtc.utils.Utils;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import org.webrtc.SessionDescription;

/**
 * SDPObserver that first applies the remote SDP with its video track removed,
 * dropping a remote video stream, and then applies the original remote SDP.
 */

class WASDPObserver extends SDPObserver {

    @Override
    public void setRemoteSDP(final WebRTCCall call, final SessionDescription sdp, final SDPObserverInterface handler) {
        String tmpSDPStr = Utils.modifySDPToRemoveVideoTrack(sdp.description);
        SessionDescription tmpSDP = new SessionDescription(
                sdp.type == SessionDescription.Type.ANSWER ? SessionDescription.Type.PRANSWER : sdp.type, tmpSDPStr);
        super.setRemoteSDP(call, tmpSDP, new SDPObserverInterface() {
            @Override
            public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
                if (success) {
                    LogManager.log(LogLevel.TRACE, TAG, "Remote media stream is dropped");
                    superSetRemoteSDP(call, sdp, handler);
                } else {
                    LogManager.log(LogLevel.ERROR, TAG, "Error occurred while trying to drop Remote media stream");
                    handler.onCompletion(WASDPObserver.this, success, sdpString);
                }
            }
        });
    }

    /**
     * Needed because "super" inside the anonymous handler would point to the anonymous class's
     * superclass rather than to SDPObserver.
     */
    private void superSetRemoteSDP(WebRTCCall call, SessionDescription sdp, SDPObserverInterface handler) {
        super.setRemoteSDP(call, sdp, handler);
    }
}
