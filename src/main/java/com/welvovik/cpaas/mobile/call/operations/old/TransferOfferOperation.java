/*
 * Transfers the call to another party by sending a transfer request with the callee to the server.
 * When the server accepts the request, the operation step finishes and the local WebRTC media is
 * released. When an answer later arrives, its SDP is ignored and the call is ended. Failures are
 * passed to the application listener. If the server says the call no longer exists, the call is
 * also disposed.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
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

/**
 * Handles a local offer that will be transferred to remote person. Uses RequestAdapter to send a transfer request to the server.
 * When the transfer response succeeds, local media is released; when the answer arrives, the call is ended.
 */
public class TransferOfferOperation extends LocalOfferOperation {

    /**
     * Target of the transfer, passed unchanged to sendTransferRequest.
     */
    private String callee = null;


    public  TransferOfferOperation(Call call, String callee) {
        super(call, "Transfer", "Transfer Local Offer Operation");
        TAG = "TransferLocalOfferOperation";
        setAllowedCallStates(CallState.Type.IN_CALL,
                CallState.Type.REMOTELY_HELD, CallState.Type.ON_HOLD, CallState.Type.ON_DOUBLE_HOLD);
        this.callee = callee;
        // Overrides the inherited answer wait time, because the answer for a transfer arrives only
        // after the transfer completes on the server.
        waitingTimeoutValue = 150;
    }

    /**
     * No offer is created here, so localOfferSDP keeps its initial value. The server request is
     * the only real work.
     */
    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        //Do nothing here since the we will send offer along with transfer request within sendRestToServer function
        operationInterface.onFinish();
    }

    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler) {
        // remoteSDPStr and webRTCHandler are not used. An arriving answer just ends the call with
        // no status code, and then the success callback runs.
        CallState endCallState = new CallState(CallState.Type.ENDED, "Reason not provided", CallState.STATUS_CODE_NOT_PROVIDED);
        getCall().dispose(endCallState);
        callSuccessOperationCallBack();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface ) {

        final Call call = getCall();
        RequestAdapter.getInstance().sendTransferRequest(call, this.callee, new RestResponseHandler("callControlResponse", "TransferOperationHandler") {
            @Override
            public void onFinish(RestResponse response) {

                LogManager.log(LogLevel.INFO, TransferOfferOperation.this.TAG, "Call transfer response success. Stopping local media.");
                // The operation step is finished before the WebRTC media is released. The executor
                // therefore moves on first, and only local media is disposed at this point, not
                // the call itself.
                operationInterface.onFinish();
                call.getWebRTCCall().dispose();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                // Same handling as the base class: the operation fails, and only a missing server
                // resource also ends the call.
                if(error.getErrorType() == ErrorType.RESOURCE_IDENTIFIER_DOES_NOT_EXIST)
                {
                    LogManager.log(LogLevel.WARNING, TransferOfferOperation.this.TAG,"Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST error for " +
                            getOperationDescription() +
                            ". Error: " + error.getErrorMessage() + " Error Type:" + error.getErrorType());
                    call.dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", CallState.ENDED_BY_ERROR));
                }
            }
        });
    }


    @Override
    public void callSuccessOperationCallBack() {
        final Call call = getCall();
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        final Call call = getCall();

        // A null error is replaced with an ERROR_SYSTEM error, so the listener never receives
        // null.
        if (error == null) {
            error = new MobileError(ErrorType.ERROR_SYSTEM, "Transfer session failed");
        }

        // A final copy is needed because the anonymous Runnable cannot capture the reassigned
        // parameter.
        final MobileError finalError = error;
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().errorReceived(call, finalError);
            }
        }, call);
    }
}
