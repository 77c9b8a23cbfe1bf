/*
 * Renegotiates media on an established or held call by building a new local offer. The offer comes
 * either from an ICE restart or from creating and setting an outgoing offer with the call's
 * preferred audio and video. The resulting SDP is stored in the inherited localOfferSDP field, and
 * the success and failure callbacks only log. The constructor flag fixes which of the two offer
 * paths is used.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class CallUpdateOperation extends LocalOfferOperation
{
    /**
     * Chooses the offer path once, at construction, and appears in the success log.
     */
    private boolean shouldRestartIce;

    public CallUpdateOperation(Call call, boolean restartIce)
    {
        this(call, "CallUpdate", "Call Update Local Offer Operation", restartIce);
    }

    public CallUpdateOperation(Call call, String operationID, String operationDescription, boolean restartIce)
    {
        super(call, operationID, operationDescription);
        TAG = "CallUpdateOperation";
        // Renegotiation is allowed while connected or in any of the three hold states.
        setAllowedCallStates(CallState.Type.IN_CALL, CallState.Type.ON_DOUBLE_HOLD, CallState.Type.ON_HOLD, CallState.Type.REMOTELY_HELD);
        shouldRestartIce = restartIce;

    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        WebRTCHandler handler = new WebRTCHandler()
        {


            @Override
            public void onSuccess(String sdp)
            {
                // The new offer replaces the stored local offer, so later steps work with this
                // SDP.
                localOfferSDP = sdp;
                LogManager.log(LogLevel.TRACE, TAG, "Setting modified sdp succeed, sdp : " + sdp);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(LogLevel.INFO, TAG, "Setting modified SDP failed because : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };

        Call call = getCall();
        // When restartIce is true, the preferred media flags are not passed; otherwise the offer
        // is built from them with false as the third argument.
        if (shouldRestartIce)
            call.getWebRTCCall().createOfferForIceRestart(handler);
        else
            call.getWebRTCCall().createAndSetOutgoingOffer(call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), false, handler);
    }

    @Override
    protected void callSuccessOperationCallBack()
    {
        LogManager.log(LogLevel.INFO, TAG, "Setting modified outgoing offer succeed for call update operation. Ice restarted:" + shouldRestartIce);
    }

    @Override
    protected void callFailOperationCallBack(MobileError error)
    {
        LogManager.log(LogLevel.ERROR, TAG, "Setting modified outgoing offer for call update operation failed because of " + error);
    }


}
