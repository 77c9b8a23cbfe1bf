package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

/**
 * Unholds a call by sending a local offer with the call update request
 *
 * PERCOND:
 *  Called when a call state is ON HOLD or ON DOUBLE HOLD
 *
 * POSTCOND:
 *  If success
 *   ON HOLD -> IN CALL
 *   ON DOUBLE HOLD -> REMOTELY HELD
 *  If Failure:
 *    If Mobile Error RESOURCE IDENTIFIER DOES NOT EXIST is received, Call will be dispose and onCallEnded callback will be invoked
 *
 */
public class UnholdLocalOfferOperation extends LocalOfferOperation {

    boolean audio;
    boolean video;

    public UnholdLocalOfferOperation(Call call, boolean audio, boolean video) {
        super(call, "UnHold", "UnHold Local Offer Operation");
        TAG = "UnHoldLocalOfferOperation";
        setAllowedCallStates(CallState.Type.ON_HOLD, CallState.Type.ON_DOUBLE_HOLD);
        this.audio = audio;
        this.video = video;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Unlike createAndSetOutgoingOffer elsewhere, this only creates the offer; the base class
        // later applies it together with the remote answer.
        getCall().getWebRTCCall().createOutgoingOffer(audio, video, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                localOfferSDP = sdp;
                LogManager.log(LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                operationInterface.onFinish();
            }
            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                LogManager.log(LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        Call call = getCall();

        // Only this side's hold is lifted: ON_DOUBLE_HOLD becomes REMOTELY_HELD and ON_HOLD
        // becomes IN_CALL; other states stay as they are.
        if(call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
            call.setCallState(CallState.Type.REMOTELY_HELD);
        }
        else if(call.getCallState().getType() == CallState.Type.ON_HOLD) {
            call.setCallState(CallState.Type.IN_CALL);
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().unHoldCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        Call call = getCall();
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                // Only the listener is told of a failure; the call state stays on hold.
                call.getCallApplicationListener().unHoldCallFailed(call, error);
            }
        }, call);
    }
}
