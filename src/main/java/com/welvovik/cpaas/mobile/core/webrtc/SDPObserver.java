/*
 * Wraps WebRTC's SdpObserver callbacks so that creating an offer or answer, or setting a local or
 * remote description on a WebRTCCall, ends in one SDPObserverInterface.onCompletion call. Each
 * entry method stores the call and handler in shared fields and starts an asynchronous library
 * operation with this object as observer. The library callbacks are re-posted through
 * WebRTCThreadDispatcher and report success together with sdpString, the latest SDP text. A
 * created SDP is rewritten by several Utils steps and then usually applied as the local
 * description, which leads to onSetSuccess. Any new entry call replaces the handler and call of a
 * pending one.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPAdaptor;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPLevel;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPParser;
import com.welvovik.cpaas.mobile.core.webrtc.utils.Utils;
import com.welvovik.cpaas.mobile.core.webrtc.utils.WebRTCThreadDispatcher;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEOptions;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

class SDPObserver implements SdpObserver {

    /**
     * Counts completions seen by the handler built in createAnswer: at 0 the remote offer has just
     * been set, and at 1 the answer has been set locally.
     */
    protected int step = 0;
    String TAG = "WebRTC.SDPObserver :: ";
    String sdpString;
    private WebRTCCall webRTCCall;
    private WebRTCThreadDispatcher threadDispatcher;
    /**
     * When false, a created SDP goes back to the handler without being applied, unless its m-line
     * count differs from the current local SDP.
     */
    private boolean setLocalOfferAutomatically = true;

    /**
     * Only setLocalSDP can set this true (for vanilla ICE), making onSetSuccess wait for ICE
     * gathering so the returned SDP carries the candidates.
     */
    private boolean shouldWaitIceCollection;

    private SDPObserverInterface completionInterface;

    protected SDPObserver() {
        super();
        threadDispatcher = WebRTCThreadDispatcher.getInstance();
    }

    /* create an local offer and sets to the WebRTC Call */
    protected void createOfferToWebRTCCall(WebRTCCall call, boolean setAuto, SDPObserverInterface handler) {
        setLocalOfferAutomatically = setAuto;
        webRTCCall = call;
        completionInterface = handler;
        // The result arrives in onCreateSuccess or onCreateFailure.
        call.createOffer(this);
    }

    public void setRemoteSDP(WebRTCCall call, SessionDescription sdp, SDPObserverInterface handler) {
        LogManager.log(LogLevel.INFO, TAG, "Setting remote SDP");
        completionInterface = handler;
        webRTCCall = call;
        // A remote description never needs local ICE gathering, so onSetSuccess completes at once.
        shouldWaitIceCollection = false;

        SDPAdaptor sdpAdaptor = new SDPAdaptor();
        String sdpStr = sdpAdaptor.checkCyrptoForVideoLevel(sdp.description);
        sdpStr = Utils.removeSSRCOfInactiveMedia(sdpStr);
        sdpStr = Utils.modifyProfileLevelIdIfNeeded(sdpStr);
        SessionDescription newSDP = new SessionDescription(sdp.type, sdpStr);
        // Kept so onSetFailure can log the exact text that was rejected.
        sdpString = sdpStr;
        LogManager.log(LogLevel.TRACE, TAG, "Setting remote SDP: " + sdpStr);
        webRTCCall.setRemoteDescription(this, newSDP);
    }

    public void setLocalSDP(WebRTCCall call, SessionDescription sdp, SDPObserverInterface handler) {
        completionInterface = handler;
        webRTCCall = call;
        // Checked in onSetSuccess; with any ICE option other than ICE_VANILLA the local SDP is
        // reported as soon as it is set.
        shouldWaitIceCollection = Configuration.getInstance().getIceOption() == ICEOptions.ICE_VANILLA;

        if (Utils.checkDefaultProfileLevelIdOfWebRTCIsUpdated(sdp.description)) {
            LogManager.log(LogLevel.WARNING, TAG, "Default profile-level-id for H.264 updated, we may " +
                    "need to update PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC value.");
        }

        SDPAdaptor sdpAdaptor = new SDPAdaptor();
        // Codec order is adjusted against the SDP the call already holds locally.
        String sdpStr = sdpAdaptor.setPreferredCodecs(sdp.description, call.getLocalSDP());

        LogManager.log(LogLevel.INFO, TAG, "Setting local SDP: " + sdpStr);
        SessionDescription newSDP = new SessionDescription(sdp.type, sdpStr);
        sdpString = newSDP.description;

        call.setLocalDescription(this, newSDP);
    }

    /* create an answer and sets to the WebRTC Call */
    private void createAnswerToWebRTCCall(WebRTCCall call, SDPObserverInterface handler) {
        LogManager.log(LogLevel.INFO, TAG, "Creating answer for WebRTC call");
        completionInterface = handler;
        webRTCCall = call;
        webRTCCall.createAnswer(this);
    }

    public void createAnswer(final WebRTCCall call, SessionDescription offerSDP, final SDPObserverInterface handler) {
        webRTCCall = call;
        // The same anonymous handler serves both steps: createAnswerToWebRTCCall passes "this", so
        // the answer's completion comes back here with step at 1.
        setRemoteSDP(call, offerSDP, new SDPObserverInterface() {
            @Override
            public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
                if (step == 0) {
                    if (success) {
                        LogManager.log(LogLevel.TRACE, TAG, "Remote SDP is set");
                        createAnswerToWebRTCCall(call, this);
                    } else {
                        LogManager.log(LogLevel.ERROR, TAG, "Error occurred while setting remote offer");
                        // Failure to set the offer ends the chain; no answer is created.
                        handler.onCompletion(observer, success, sdpString);
                    }
                } else if (step == 1) {
                    handler.onCompletion(observer, success, sdpString);
                    SDPObserver.this.logSDPs();
                }
                // Incremented after failures too.
                step++;
            }
        });
    }

    protected boolean isRemotelyHeldByRFC2543() {
        return isRemotelyHeld() == RemotelyHoldType.REMOTELY_HOLD_OLD;
    }

    private RemotelyHoldType isRemotelyHeld() {
        String remoteSessionDesc = webRTCCall.getRemoteSDP();
        if (remoteSessionDesc == null) {
            return RemotelyHoldType.REMOTELY_HOLD_NOT;
        }
        List<SDPLevel> mediaLines = SDPParser.getAllMediaLevels(remoteSessionDesc);
        for (SDPLevel sdpLevel : mediaLines) {
            if (!sdpLevel.port.equals("") && Integer.parseInt(sdpLevel.port) != 0
                    && !sdpLevel.direction.equals("inactive") && !sdpLevel.direction.equals("sendonly")
                    && !sdpLevel.ip.equals("0.0.0.0")) {
                return RemotelyHoldType.REMOTELY_HOLD_NOT;
            }
        }
        for (SDPLevel sdpLevel : mediaLines) {
            if (!sdpLevel.port.equals("") && Integer.parseInt(sdpLevel.port) != 0
                    && !sdpLevel.ip.equals("0.0.0.0")) {
                return RemotelyHoldType.REMOTELY_HOLD_NEW;
            }
        }
        return RemotelyHoldType.REMOTELY_HOLD_OLD;
    }

    @Override
    public void onCreateSuccess(final SessionDescription origSdp) {
        // The SDP is processed on the dispatcher thread, not on the WebRTC callback thread.
        threadDispatcher.dispatchTask(new Runnable() {
            SessionDescription newSDP = origSdp;

            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, TAG, "SDP Created Successfully original: " + origSdp.description);
                // The Utils rewrites run in this order on each created SDP, whether offer or
                // answer.
                sdpString = Utils.checkCryptoKeys(newSDP.description);
                sdpString = Utils.replaceCryptoZeroLinesWithCryptoOne(sdpString); //Replaces crypto key lines that use 0 instead of the crypto suite number
                sdpString = Utils.changeZeroIPValues(sdpString);
                sdpString = Utils.modifyAudioCodecParameters(sdpString);
                sdpString = Utils.modifySetupLineIfNeeded(sdpString);

                if (newSDP.type == SessionDescription.Type.OFFER) {
                    // The codec replacement set from Configuration is applied to offers only.
                    sdpString = Utils.modifyCodecToReplace(sdpString, Configuration.getInstance().getReplaceCodecSet());
                }

                if (Configuration.getInstance().isDTLS()) {
                    // If local sdp is an answer, infer DTLS role from its setup property unless a role is already known
                    if (!SessionDescription.Type.OFFER.equals(newSDP.type)) {
                        // ACTPASS is treated as unknown because it leaves the choice of side open,
                        // so a concrete role is taken from the answer.
                        if (webRTCCall.getDtlsRole() == null || DTLSRole.ACTPASS.equals(webRTCCall.getDtlsRole())) {
                            webRTCCall.setDtlsRole(Utils.inferRoleFromSDP(sdpString, true));
                            LogManager.log(LogLevel.TRACE, TAG, "DTLS role is inferred from Local SDP. Role : " + webRTCCall.getDtlsRole());

                        } else { // A known role is written to the setup line of the local SDP
                            sdpString = Utils.modifySetupLineWithRole(sdpString, webRTCCall.getDtlsRole());
                        }
                    }
                }
                if (webRTCCall.onHoldWA) {
                    // In the onHoldWA case every receive direction is removed: recvonly becomes
                    // inactive and sendrecv becomes sendonly.
                    sdpString = sdpString.replaceAll("recvonly", "inactive").replaceAll("sendrecv", "sendonly");
                }

                newSDP = new SessionDescription(newSDP.type, sdpString);

                // Example: if the call's local SDP has 1 m-line and the new SDP has 2, the SDP is
                // set even when setLocalOfferAutomatically is false.
                boolean forceToSet = SDPParser.getNumberOfMLines(webRTCCall.getLocalSDP()) != SDPParser.getNumberOfMLines(sdpString);

                if (forceToSet || setLocalOfferAutomatically) {
                    setLocalSDP(webRTCCall, newSDP, completionInterface);
                } else {
                    // In the deferred case the text is only reordered against the current local
                    // SDP and handed back; nothing is applied to the call.
                    sdpString = (new SDPAdaptor()).setPreferredCodecs(sdpString, webRTCCall.getLocalSDP());
                    completionInterface.onCompletion(SDPObserver.this, true, sdpString);
                }
            }
        });
    }

    @Override
    public void onSetSuccess() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Waiting happens only when gathering is incomplete, a local description exists,
                // and this was a vanilla-ICE local set.
                if (webRTCCall.observer.getICeGatheringState() != PeerConnection.IceGatheringState.COMPLETE
                        && webRTCCall.getLocalDescription() != null && shouldWaitIceCollection) {
                    ICEGatheringCompletionInterface handler = new ICEGatheringCompletionInterface() {
                        @Override
                        public void onFinished() {
                            if (webRTCCall.getLocalDescription() != null) {
                                // The description is read again after gathering so the returned
                                // SDP includes the gathered candidates.
                                sdpString = webRTCCall.getLocalDescription().description;
                                completionInterface.onCompletion(SDPObserver.this, true, sdpString);
                            } else {
                                completionInterface.onCompletion(SDPObserver.this, false, sdpString);
                            }
                        }
                    };
                    webRTCCall.observer.waitUntilICEGatheringComplete(handler);
                } else {
                    if (webRTCCall.getLocalDescription() != null) {
                        sdpString = webRTCCall.getLocalDescription().description;
                    }
                    // The description read back from the call replaces the rewritten text, so the
                    // zero-IP rewrite is applied again before reporting.
                    sdpString = Utils.changeZeroIPValues(sdpString);

                    completionInterface.onCompletion(SDPObserver.this, true, sdpString);
                }
                webRTCCall.getMediaState();
            }
        });
    }

    @Override
    public void onCreateFailure(final String error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String errorMsg = "SDP Creation Failure: " + error;
                LogManager.log(LogLevel.ERROR, TAG, errorMsg);
                // sdpString is whatever the last operation left, and it may be null if no SDP has
                // been handled yet.
                SDPObserver.this.completionInterface.onCompletion(SDPObserver.this, false, sdpString);
            }
        });
    }

    @Override
    public void onSetFailure(final String error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String errorMsg = "SDP Set Failure: " + error;
                LogManager.log(LogLevel.ERROR, TAG, errorMsg + " SDP : \n" + sdpString);
                SDPObserver.this.completionInterface.onCompletion(SDPObserver.this, false, sdpString);
            }
        });
    }

    protected void logSDPs() {
        // Null SDPs are logged as empty strings.
        LogManager.log(LogLevel.TRACE, TAG, "SDPs are negotiated, Local SDP : \n" + (webRTCCall.getLocalSDP() != null ? webRTCCall.getLocalSDP() : ""));

        String remoteSessionDesc = webRTCCall.getRemoteSDP();
        LogManager.log(LogLevel.TRACE, TAG, "\n--------------\nRemote SDP : \n" + (remoteSessionDesc != null ? remoteSessionDesc : ""));
    }

    /**
     * On failure, generatedLocalSDP holds the last sdpString, not a new SDP.
     */
    interface SDPObserverInterface {
        void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP);
    }

    private enum RemotelyHoldType {REMOTELY_HOLD_OLD, REMOTELY_HOLD_NOT, REMOTELY_HOLD_NEW}
}
