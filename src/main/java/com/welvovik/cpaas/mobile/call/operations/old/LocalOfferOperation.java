/*
 * Base class for call operations that create a WebRTC local offer and send it to the server. A
 * subclass's executeWithHandler is expected to fill localOfferSDP. sendRestToServer then sends it
 * in a call update request. When the remote answer comes back, setIncomingAnswer pairs that answer
 * with the same stored offer. If the server says the call no longer exists, the call is ended.
 * webRTCRollback restores the WebRTC call to the preferred local audio and video settings.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import android.util.Log;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.model.rest.UpdateCall;
import com.welvovik.cpaas.mobile.call.operations.AnswerWaitingOperation;
import com.welvovik.cpaas.mobile.call.operations.ExecutorStates;
import com.welvovik.cpaas.mobile.call.operations.Operation;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;

import retrofit2.Response;

/**
 * An abstract class for WebRTC Local Offer creation operation.
 *
 * The created local offer is sent to the server with the call update REST request. Once the remote answer
 * is received, setIncomingAnswer should be called to apply it.
 *
 * If the server reports that the call no longer exists, the call is ended.
 */
public abstract class LocalOfferOperation<T extends Call> extends Operation<T> implements AnswerWaitingOperation {

    /**
     * Package-private so subclasses can write the SDP from their offer callbacks. It stays null
     * until one of them does, and it is read later by both sendRestToServer and setIncomingAnswer.
     */
    String localOfferSDP;

    public LocalOfferOperation(T call) {
        this(call, "LocalOfferOperation", "Local Offer Operation");
    }

    /**
     * Every subclass goes through this constructor, so every local offer operation starts in the
     * CREATING_OFFER executor state.
     */
    public LocalOfferOperation(T call, String operationID, String operationDescription) {
        super(call, operationID, operationDescription);
        TAG = "LocalOfferOperation";
        initialExecutorState = ExecutorStates.CREATING_OFFER;
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {

        // Each failure path ends in onFail below. That way operationInterface hears about the
        // failure exactly once, whether it was an HTTP error or a transport failure.
        RestCallback<UpdateCall.Response> responseHandler = new RestCallback<UpdateCall.Response>("CallUpdateResponseHandler") {
            @Override
            public void onRestSuccess(retrofit2.Call<UpdateCall.Response> call, Response<UpdateCall.Response> response) {
                Log.d(LocalOfferOperation.this.TAG, response.body().toString());
                operationInterface.onFinish();
            }

            @Override
            public void onRestError(retrofit2.Call<UpdateCall.Response> call, Response<UpdateCall.Response> response, MobileError error) {
                // HTTP errors carry no Throwable, so null is passed and the shared failure
                // handling is reused.
                onFail(call, null, error);
            }

            @Override
            public void onFail(retrofit2.Call<UpdateCall.Response> call, Throwable throwable, MobileError error) {

                // The operation is failed first and the call is disposed afterwards. The failure
                // is reported even when the call is then ended for a missing server resource.
                operationInterface.onFail(error);
                if(error.getErrorType() == ErrorType.RESOURCE_IDENTIFIER_DOES_NOT_EXIST)
                {
                    LogManager.log(LogLevel.WARNING, LocalOfferOperation.this.TAG,"Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST error for " +
                            getOperationDescription() +
                            ". Error: " + error.getErrorMessage() + " Error Type:" + error.getErrorType());
                    getCall().dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", CallState.ENDED_BY_ERROR));
                }
            }
        };

        LogManager.log(LogLevel.TRACE, TAG, "Sending LocalOfferOperation REST");
        // Sends localOfferSDP exactly as the execute step left it. This step relies on the offer
        // having been created earlier in the operation.
        CallRestAdapter.sendUpdateCallRequest(getCall(), localOfferSDP, responseHandler);
    }


    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler) {
        LogManager.log(LogLevel.INFO, TAG, "Setting incoming answer");
        // Passes the stored local offer along with the remote answer, so the WebRTC call can pair
        // the answer with the offer it replies to.
        getCall().getWebRTCCall().setLocalOfferRemoteAnswer(remoteSDPStr, localOfferSDP, false, webRTCHandler);
    }

    @Override
    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        T call = getCall();
        // Rolls back using preferedMediaAttributes, the preferred settings, rather than the live
        // media state.
        call.getWebRTCCall().rollback(call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), webRTCHandler);
    }
}
