/*
 * Accepts an incoming call in two steps: first it creates and applies a WebRTC local offer, then
 * it sends that offer SDP with the custom parameters in an accept call request. The call moves to
 * ANSWERING while the offer is being made. It moves to IN_CALL, and the application listener is
 * told, only after both steps succeed. Any failure ends the call with an error state.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Map;

/**
 * Sends Slow Start based accept call request and triggers a WebRTC local offer creation in advance.
 * The created local offer SDP is included in the accept call request.
 *
 */
public class SlowStartAcceptOperation extends LocalOfferOperation<IncomingCall> {
    /**
     * Extra parameters forwarded as-is in the accept request. They are only read in
     * sendRestToServer.
     */
    private Map<String, String> customParameters;

    public SlowStartAcceptOperation(IncomingCall call, Map<String, String> customParameters) {
        super(call, "SlowStartCallAccept", "SlowStart Call Accept Operation");
        TAG = "SlowStartCallAcceptOperation";
        // Accepting is limited to calls that are still ringing or not yet started. Calls in other
        // states are outside what this operation allows.
        setAllowedCallStates(CallState.Type.RINGING,
                CallState.Type.INITIAL);
        this.customParameters = customParameters;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        IncomingCall call = getCall();

        // Audio is preferred on and video off before the offer exists. This way a later rollback
        // in the base class restores audio-only settings.
        call.preferedMediaAttributes.setLocalAudio(true);
        call.preferedMediaAttributes.setLocalVideo(false);
        call.setCallState(CallState.Type.ANSWERING);
        //Create media and peer connection
        call.getWebRTCCall().initialize(false, true, call.getLocalVideoView(), call.getRemoteVideoView());
        // The media and peer connection set up on the line above must exist before this offer can
        // be made. On success the SDP is stored in the inherited field, so sendRestToServer can
        // include it in the accept request.
        call.getWebRTCCall().createAndSetOutgoingOffer(true, false, false, new WebRTCHandler() {
            @Override
            public void onSuccess(final String sdp) {
                localOfferSDP = sdp;
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {

        RestResponseHandler callAnswerResponseHandler = new RestResponseHandler("callControlResponse", "SlowStartCallAnswerResponseHandler"){
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(LogLevel.TRACE, SlowStartAcceptOperation.this.TAG, "SlowStartCallAnswerRequestToServer sent successfully.");
                operationInterface.onFinish();
            }
            @Override
            public void onFail(MobileError error) {
                LogManager.log(LogLevel.TRACE, SlowStartAcceptOperation.this.TAG, "SlowStartCallAnswerRequestToServer failed because of : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };

        // Uses localOfferSDP as set by the offer callback in executeWithHandler.
        RequestAdapter.getInstance().sendAcceptCallRequest(getCall(), localOfferSDP, customParameters, callAnswerResponseHandler);
    }


    @Override
    protected void callSuccessOperationCallBack() {
        final IncomingCall call = getCall();
        // The state is set to IN_CALL before the listener runs. A listener that reads the call
        // state inside acceptCallSucceed therefore already sees IN_CALL.
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallSucceed(call);
            }
        }, call);
    }

    /**
     * If the operation fails, the call is ended.
     */
    @Override
    protected void callFailOperationCallBack(MobileError error) {
        // There is no failure callback to the listener here. The call is disposed instead, and the
        // error message becomes the reason in the ENDED state.
        CallState endCallState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
        getCall().dispose(endCallState);
    }
}
