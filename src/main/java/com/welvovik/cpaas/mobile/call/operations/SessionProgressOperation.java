/*
 * Applies a provisional answer SDP from the remote side while an outgoing call is DIALING, RINGING
 * or SESSION_PROGRESS. On success the call moves to successState, which defaults to
 * SESSION_PROGRESS with no reason or status code and can be replaced through setSuccessState
 * before execution. Nothing is sent to the server. An SDP that cannot be applied is only logged,
 * and the operation still finishes, so the call is never failed by this step.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class SessionProgressOperation extends Operation
{
    private String        remotePRAnswerSDP;
    private CallState     successState;

    public SessionProgressOperation(Call call, String sessionProgressSDP)
    {
        super(call, "SessionProgress", "Session Progress Operation");
        TAG = "SessionProgressOperation";
        // DIALING, RINGING and SESSION_PROGRESS are allowed, so repeated provisional answers can
        // each be applied.
        setAllowedCallStates(CallState.Type.DIALING, CallState.Type.RINGING, CallState.Type.SESSION_PROGRESS);
        remotePRAnswerSDP = sessionProgressSDP;
        successState =  new CallState(CallState.Type.SESSION_PROGRESS, "Reason not provided", CallState.STATUS_CODE_NOT_PROVIDED);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        Call call = getCall();
        WebRTCHandler webRTCHandler = new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                // The state changes only when the SDP is accepted; on failure the call keeps its
                // previous state.
                getCall().setCallState(successState);
                operationInterface.onFinish();

            }

            @Override
            public void onFail(MobileError error)
            {
                    LogManager.log(LogLevel.ERROR, TAG, "Incoming pranswer sdp can not be set because of error " + error.getErrorMessage() + ". SDP is: " + remotePRAnswerSDP);
                    // Finishing instead of failing keeps a bad provisional SDP from ending the
                    // call.
                    operationInterface.onFinish();
            }
        };
        call.getWebRTCCall().incomingAnswer(remotePRAnswerSDP, true, webRTCHandler);
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        // There is no server request for a provisional answer, so the REST step completes at once.
        operationInterface.onFinish();
    }

    @Override
    public void callSuccessOperationCallBack()
    {
        LogManager.log(LogLevel.INFO, TAG, "finished successfully");
    }

    @Override
    public void callFailOperationCallBack(MobileError error)
    {
        LogManager.log(LogLevel.INFO, TAG, "failed with error : " + error.getErrorMessage());
    }

    /**
     * Takes effect only if called before the WebRTC success callback reads the field.
     */
    public void setSuccessState(CallState successState) { this.successState = successState; }

}
