/*
 * Handles an SDP offer sent by the remote side during a call: the offer is applied to the WebRTC
 * call to produce a local answer, and that answer is then sent to the server as the reply to the
 * call update. The execute step stores the answer in localAnswerSDP and recomputes the hold state.
 * The REST step reads that stored answer, so it depends on the execute step having succeeded
 * first. After either outcome, the success and failure callbacks recompute the hold-related call
 * state from the current remote mute flag. The operation only accepts work while the call's
 * operation executor is IDLE or CREATING_OFFER.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.call.model.rest.AnswerCall;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;

import retrofit2.Response;

public class RemoteOfferOperation<T extends Call> extends Operation<T>
{


    /**
     * The offer as received, the answer produced from it, and the id of the notification that
     * carried the offer; notificationID is used only in the reject log lines.
     */
    String                  remoteOfferSDP;
    String                  localAnswerSDP;
    String                  notificationID;

    /**
     * Uses a fixed operation id and description; subclasses can supply their own through the
     * second constructor.
     */
    public RemoteOfferOperation(T call, String remoteSDP, String notificationID)
    {
        this(call, "RemoteOfferOperation", "Remote Offer Operation", remoteSDP, notificationID);
    }

    public RemoteOfferOperation(T call, String operationID, String operationDescription, String remoteSDP, String notificationID)
    {
        super(call, operationID, operationDescription);
        TAG = "RemoteOfferOperation";
        // Declares SETTING_REMOTE_OFFER as the executor state this operation starts in.
        initialExecutorState = ExecutorStates.SETTING_REMOTE_OFFER;
        remoteOfferSDP = remoteSDP;
        this.notificationID = notificationID;
    }

    /**
     * Checks the executor's state, not the call state. For example, an offer arriving while the
     * executor is IDLE or CREATING_OFFER is accepted, and any other executor state makes the
     * operation invalid.
     */
    @Override
    protected boolean isValidOperation()
    {
        ExecutorStates executerState = getCall().getOperationExecutor().getExecuterState();
        return (executerState == ExecutorStates.IDLE || executerState == ExecutorStates.CREATING_OFFER);
    }


    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        Call call = getCall();
        // The preferred local audio and video flags decide which local media the generated answer
        // offers back.
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                // Kept for sendRestToServer, which sends this exact SDP to the server.
                localAnswerSDP = sdp;
                // The offer is applied once its answer exists, so it is now the call's remote SDP.
                getCall().setRemoteSDP(remoteOfferSDP);
                // Runs after the offer is applied, so the remote mute flag it reads reflects this
                // offer.
                updateStates();
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                operationInterface.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        Call call = getCall();
        // The answer is sent as a call-update response, which is why the handler and the log text
        // use that name.
        RestCallback<AnswerCall.Response> callback = new RestCallback<AnswerCall.Response>("CallUpdateResponseHandler")
        {
            @Override
            public void onRestSuccess(retrofit2.Call<AnswerCall.Response> call, Response<AnswerCall.Response> response)
            {
                LogManager.log(LogLevel.TRACE, RemoteOfferOperation.this.TAG, "sendRespondCallUpdateToServer sent successfully.");
                operationInterface.onFinish();
            }

            @Override
            public void onFail(retrofit2.Call<AnswerCall.Response> call, Throwable throwable, MobileError error)
            {
                LogManager.log(LogLevel.TRACE, RemoteOfferOperation.this.TAG, "sendRespondCallUpdateToServer failed because of : " + error.getErrorMessage());
                // The operation is failed first. Only a RESOURCE_IDENTIFIER_DOES_NOT_EXIST error
                // then goes on to end the call, with ENDED_BY_ERROR. Any other error leaves the
                // call alive.
                operationInterface.onFail(error);
                if (error.getErrorType() == ErrorType.RESOURCE_IDENTIFIER_DOES_NOT_EXIST)
                {
                    LogManager.log(LogLevel.WARNING, RemoteOfferOperation.this.TAG, "Ending call since call update rest request returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST error for " +
                            getOperationDescription() + ". Error: " + error.getErrorMessage() + " Error Type:" + error.getErrorType());
                    getCall().dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", CallState.ENDED_BY_ERROR));
                }
            }

            @Override
            public void onRestError(retrofit2.Call<AnswerCall.Response> call, Response<AnswerCall.Response> response, MobileError error)
            {
                LogManager.log(LogLevel.TRACE, RemoteOfferOperation.this.TAG, "sendRespondCallUpdateToServer failed because of : " + error.getErrorMessage());
                // Routes HTTP error responses through onFail with a null throwable, so they get
                // the same call-ending check as transport failures.
                onFail(call, null, error);
            }
        };
        CallRestAdapter.sendRespondCallUpdateRequest(call, localAnswerSDP, callback);
    }

    /**
     * Refuses this offer at the server, used when it arrives while another operation runs on the
     * call. The offer is not applied, so no answer SDP goes with the refusal; the result is only
     * logged.
     */
    protected void sendRejectRequestToServer()
    {
        RequestAdapter.getInstance().sendRejectCallUpdateRequest(getCall(), null, new RestResponseHandler("callControlResponse", "RejectCallUpdateResponseHandler")
        {
            @Override
            public void onFinish(RestResponse response)
            {
                LogManager.log(LogLevel.TRACE, RemoteOfferOperation.this.TAG, "Remote offer " + notificationID + " rejected at the server.");
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(LogLevel.ERROR, RemoteOfferOperation.this.TAG, "Rejecting remote offer " + notificationID + " failed: " + error.getErrorMessage());
            }
        });
    }

    /**
     * Maps the remote mute flag onto hold states. When the remote side is muted, IN_CALL becomes
     * REMOTELY_HELD and ON_HOLD becomes ON_DOUBLE_HOLD. When it is not muted, REMOTELY_HELD
     * returns to IN_CALL and ON_DOUBLE_HOLD returns to ON_HOLD. Any other state is left unchanged,
     * but it is still logged.
     */
    private void updateStates()
    {

        Call call = getCall();
        if (call.getWebRTCCall().getMediaState().remoteMute)
        {
            if (call.getCallState().getType() == CallState.Type.IN_CALL)
            {
                call.setCallState(CallState.Type.REMOTELY_HELD);
            }
            else if (call.getCallState().getType() == CallState.Type.ON_HOLD)
            {
                call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
            }
        }
        else
        {
            if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
            {
                call.setCallState(CallState.Type.IN_CALL);
            }
            else if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
            {
                call.setCallState(CallState.Type.ON_HOLD);
            }
        }
        LogManager.log(LogLevel.TRACE, TAG, "Call state change to : " + call.getCallState().getType());

    }

    private void finishOperation()
    {
        updateStates();
    }

    @Override
    public void callSuccessOperationCallBack()
    {
        finishOperation();
    }

    /**
     * A failure still recomputes the hold state, because the media state may already have changed
     * before the failing step.
     */
    @Override
    public void callFailOperationCallBack(MobileError error)
    {
        finishOperation();
    }


}
