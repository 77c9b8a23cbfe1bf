/*
 * Rejects an incoming call that is still initial or ringing. When the executor runs it, the call
 * is first disposed locally with an ENDED state marked as rejected by the local user. Only then is
 * the reject request sent to the server through the REST adapter. The REST result goes back to the
 * executor, which then triggers one of the two listener callbacks, each posted through the call's
 * thread dispatcher.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Used to reject incoming call
 */
public class ICallRejectOperation extends Operation<IncomingCall> {
    public ICallRejectOperation(IncomingCall call) {
        super(call, "IncomingCallReject", "Incoming Call Reject Operation");
        TAG = "ICallRejectOperation";
        // Any other call state makes isValidOperation false, so the executor fails the operation
        // with a not-allowed error instead of running it.
        setAllowedCallStates(CallState.Type.INITIAL, CallState.Type.RINGING);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        CallState callState = new CallState(CallState.Type.ENDED, "Rejected by local user", CallState.REJECTED_BY_LOCAL);
        // The call is disposed before the REST request, so it is already ended locally even when
        // the server request later fails. onFinish is called synchronously, which makes the
        // executor move straight on to sendRestToServer.
        getCall().dispose(callState);
        operationInterface.onFinish();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestCallback<ResponseBody> restCallback = new RestCallback<ResponseBody>("CallEndResponseHandler") {
            @Override
            public void onRestSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogManager.log(LogLevel.TRACE, ICallRejectOperation.this.TAG, "sendICallRejectRequestToServer sent successfully.");
                operationInterface.onFinish();
            }

            @Override
            public void onRestError(Call<ResponseBody> call, Response<ResponseBody> response, MobileError error) {
                // HTTP error responses are passed to onFail with a null throwable, so both kinds
                // of failure reach the executor the same way.
                onFail(call, null, error);
            }

            @Override
            public void onFail(Call<ResponseBody> call, Throwable t, MobileError error) {
                LogManager.log(LogLevel.TRACE, ICallRejectOperation.this.TAG, "sendICallRejectRequestToServer failed because of : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };
        CallRestAdapter.sendRejectCallRequest(getCall(), restCallback);
    }

    @Override
    protected void callSuccessOperationCallBack() {
        getCall().getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCall().getCallApplicationListener().rejectCallSucceeded(getCall());
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        getCall().getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCall().getCallApplicationListener().rejectCallFailed(getCall(), error);
            }
        });
    }
}
