/*
 * Replies to a server call update by making a fresh local offer and sending it with a respond call
 * update request, not the base class's update request. Local video is switched off before the
 * offer is made. The offer marks the media as held when the call is on hold locally. After the
 * request, whether it succeeded or failed, the hold state is recomputed from the remote mute flag.
 * On success the preferred video is set off and the listener hears that video stopped.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.MediaAttributes;
import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.call.operations.ExecutorStates;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

/**
 * Updates remote client by creating a local offer(which includes available SDP information).
 *
 * A request will be sent to the server using the RESPOND_CALL_UPDATE operation
 *
 * Afterwards the call state is updated according to the remote hold state.
 */
public class SlowStartRemoteOfferOperation extends LocalOfferOperation {

    public SlowStartRemoteOfferOperation(Call call) {
        super(call, "SlowStartRemoteOffer", "Slow Start Remote Offer Operation");
        TAG = "SlowStartRemoteOfferOperation";
    }

    /**
     * Allows running only when the executor is IDLE or CREATING_OFFER. The second case matters
     * because the base constructor makes CREATING_OFFER the initial executor state for local offer
     * operations.
     */
    @Override
    protected boolean isValidOperation() {
        Call call = getCall();
        return call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE ||
                call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        Call call = getCall();
        MediaAttributes state  = call.getMediaAttributes();
        // Changes the call's live media attributes, not only the preferred ones. The offer built
        // below therefore always asks for no local video.
        state.setLocalVideo(false);

        // The peer connection is reset before a new offer is made, so the offer is built on a
        // fresh connection.
        call.getWebRTCCall().resetPeerConnection();

        // The hold flag is true only for ON_HOLD and ON_DOUBLE_HOLD. For example, a call in
        // REMOTELY_HELD passes false, because only local hold is reflected here.
        call.getWebRTCCall().createAndSetOutgoingOffer(true, state.getLocalAudio(), state.getLocalVideo(), getCall().getCallState().getType() == CallState.Type.ON_HOLD
                || getCall().getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                LogManager.log(LogLevel.TRACE, TAG, "Creating outgoing offer for slowStart succeeded");
                localOfferSDP = sdp;
                operationInterface.onFinish();
            }
            @Override
            public void onFail(MobileError error) {
                LogManager.log(LogLevel.TRACE, TAG, "Creating outgoing offer for slowStart failed");
                operationInterface.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        // The server is told through respondCallUpdate, since this offer answers a server update.
        // The handler just relays the result to operationInterface.
        RestResponseHandler callUpdateResponseHandler = new RestResponseHandler("callControlResponse", "SlowStartCallUpdateResponseHandler"){
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "sendSlowStartRespondCallUpdateToServer sent successfully.");
                operationInterface.onFinish();
            }
            @Override
            public void onFail(MobileError error) {
                LogManager.log(LogLevel.TRACE, SlowStartRemoteOfferOperation.this.TAG, "sendSlowStartRespondCallUpdateToServer failed because of : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };

        //here we are using REST command respondCallUpdate
        RequestAdapter.getInstance().sendRespondCallUpdateRequest(getCall(), localOfferSDP, callUpdateResponseHandler);
    }

    /**
     * Maps the current state using the remote mute flag. When muted: IN_CALL becomes REMOTELY_HELD
     * and ON_HOLD becomes ON_DOUBLE_HOLD. When not muted, the reverse happens: REMOTELY_HELD
     * becomes IN_CALL and ON_DOUBLE_HOLD becomes ON_HOLD. Any other state, such as RINGING, is
     * left unchanged.
     */
    private void updateStates() {
        Call call = getCall();
        if (call.getWebRTCCall().getMediaState().remoteMute) {
            if(call.getCallState().getType() == CallState.Type.IN_CALL) {
                call.setCallState(CallState.Type.REMOTELY_HELD);
            }
            else if(call.getCallState().getType() == CallState.Type.ON_HOLD) {
                call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
            }
        } else {
            if(call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
                call.setCallState(CallState.Type.IN_CALL);
            }
            else if(call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
                call.setCallState(CallState.Type.ON_HOLD);
            }
        }
        LogManager.log(LogLevel.TRACE, TAG, "Call state change to : " + call.getCallState().getType());
    }

    private void finishOperation() {
        updateStates();
    }

    @Override
    public void callSuccessOperationCallBack() {
        final Call call = getCall();
        finishOperation();
        // Matches the preferred video to the video that was switched off in executeWithHandler,
        // before the listener hears about it.
        call.preferedMediaAttributes.setLocalVideo(false);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStopSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        // States are resynced even on failure, so the hold state still follows the remote mute
        // flag.
        finishOperation();
    }


}
