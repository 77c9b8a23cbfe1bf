/*
 * Puts an active call on hold by creating a new outgoing offer and storing it as the local offer.
 * On success the call moves to ON_DOUBLE_HOLD if it was REMOTELY_HELD, and to ON_HOLD otherwise,
 * and the application listener is told through the call's dispatcher. When the configuration
 * forces media off on hold, the remote answer is rewritten before it is applied. Failures are
 * passed to the listener's holdCallFailed.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class HoldLocalOfferOperation extends LocalOfferOperation
{
    public HoldLocalOfferOperation(Call call)
    {
        super(call, "Hold", "Hold Local Offer Operation");
        TAG = "HoldLocalOfferOperation";
        // Hold can start from a normal call or from one the remote side already holds.
        setAllowedCallStates(CallState.Type.IN_CALL, CallState.Type.REMOTELY_HELD);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        Call call = getCall();
        call.getWebRTCCall().createOutgoingOffer(false, false, true, new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                // Stored for the later steps that send and negotiate the hold offer.
                localOfferSDP = sdp;
                LogManager.log(LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                operationInterface.onFail(error);
                LogManager.log(LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        });
    }

    /**
     * For example, REMOTELY_HELD becomes ON_DOUBLE_HOLD, and IN_CALL becomes ON_HOLD.
     */
    @Override
    public void callSuccessOperationCallBack()
    {
        Call call = getCall();
        if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
        {
            call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        }
        else
        {
            call.setCallState(CallState.Type.ON_HOLD);
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().holdCallSucceed(call);
            }
        },call);
    }

    /**
     * The answer is rewritten only when getForceDisableMediaOnHold is set; otherwise it goes
     * unchanged to the inherited handling.
     */
    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler)
    {
        if (Configuration.getInstance().getForceDisableMediaOnHold())
        {
            LogManager.log(LogLevel.TRACE, TAG, getClass().getSimpleName() + ": setIncomingAnswer: Modifying the SDP");

            // Every occurrence of a=recvonly becomes a=inactive, so an answer holding a=recvonly
            // is applied as a=inactive, and other attribute lines are untouched.
            String replacedRemoteSDP = remoteSDPStr.replace("a=recvonly", "a=inactive");

            super.setIncomingAnswer(replacedRemoteSDP, webRTCHandler);
        }
        else
        {
            super.setIncomingAnswer(remoteSDPStr, webRTCHandler);
        }

    }

    /**
     * The error is passed through unchanged, and the call state is not touched on failure.
     */
    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        Call call = getCall();
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().holdCallFailed(call, error);
            }
        },call);
    }



}
