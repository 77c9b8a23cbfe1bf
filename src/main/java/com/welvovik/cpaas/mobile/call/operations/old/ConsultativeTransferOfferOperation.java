/*
 * Carries out a consultative transfer of a held call to another session. The execute step does no
 * media work and finishes at once. The REST step asks the server to transfer the call to
 * targetSession; on success it completes the operation and then disposes the WebRTC call to stop
 * local media. An answer SDP arriving for this operation is not applied; it ends the call instead.
 * Failures are reported to the application listener on the call's dispatcher thread. A null error
 * is replaced with a generic system error.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class ConsultativeTransferOfferOperation extends LocalOfferOperation
{
    /**
     * The session the held call is transferred to; it must be non-null and in an allowed state for
     * the operation to be valid.
     */
    private CallInterface targetSession;

    public ConsultativeTransferOfferOperation(Call call, CallInterface targetSession)
    {
        super(call, "ConsultativeTransfer", "Consultative Transfer Local Offer Operation");
        TAG = "ConsultativeTransferLocalOfferOperation";
        this.targetSession = targetSession;
        // ON_HOLD is the only allowed state, and isValidOperation applies the same list to the
        // target session too.
        setAllowedCallStates(CallState.Type.ON_HOLD);
        waitingTimeoutValue = 150;
    }

    /**
     * Both sessions are checked. For example, a held call with a held target is valid, and a
     * target that is IN_CALL makes the operation invalid.
     */
    @Override
    protected boolean isValidOperation()
    {
        Call call = getCall();
        return (call != null && targetSession != null &&
                (isCallStateAllowed() && isStateAllowed(targetSession.getCallState().getType())));
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        // No local offer is created here; the transfer is requested purely over REST.
        operationInterface.onFinish();
    }

    /**
     * The webRTCHandler is not called. Receiving the answer completes the transfer on this side,
     * so the call is disposed as ENDED and the success callback runs directly.
     */
    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler)
    {
        CallState endCallState =  new CallState(CallState.Type.ENDED, "Reason not provided", CallState.STATUS_CODE_NOT_PROVIDED);
        getCall().dispose(endCallState);
        callSuccessOperationCallBack();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        final Call call = getCall();

        RestResponseHandler restResponseHandler = new RestResponseHandler("callControlResponse", "ConsultativeTransferOperationHandler")
        {
            @Override
            public void onFinish(RestResponse response)
            {
                LogManager.log(LogLevel.INFO, ConsultativeTransferOfferOperation.this.TAG, "Consultative Call transfer response success. Stopping local media.");
                // The operation is finished before the WebRTC call is disposed, so completion does
                // not depend on the media teardown.
                operationInterface.onFinish();
                call.getWebRTCCall().dispose(); // Disposing the webrtc call here stops the local tracks.
            }

            @Override
            public void onFail(MobileError error)
            {
                // As in the other call-update handlers, only a missing-resource error also ends
                // the call, with ENDED_BY_ERROR.
                operationInterface.onFail(error);
                if (error.getErrorType() == ErrorType.RESOURCE_IDENTIFIER_DOES_NOT_EXIST)
                {
                    LogManager.log(LogLevel.WARNING, ConsultativeTransferOfferOperation.this.TAG, "Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST error for " +
                            getOperationDescription() + ". Error: " + error.getErrorMessage() + " Error Type:" + error.getErrorType());
                    call.dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", CallState.ENDED_BY_ERROR));
                }
            }
        };

        RequestAdapter.getInstance().sendConsultativeTransferRequest(call, targetSession, restResponseHandler);
    }

    @Override
    public void callSuccessOperationCallBack()
    {
        final Call call = getCall();
        getCall().getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
            }
        },getCall());
    }

    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        Call call = getCall();
        MobileError mobileError;
        // A null error becomes an ERROR_SYSTEM error, so the listener always receives a non-null
        // error.
        if (null == error)
        {
            mobileError = new MobileError(ErrorType.ERROR_SYSTEM, "Consultative Transfer session failed");
        }
        else
        {
            mobileError = error;
        }

        // The listener is called through the call's thread dispatcher.
        getCall().getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().errorReceived(call, mobileError);
            }
        },getCall());
    }

}
