package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.call.operations.Operation;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.Map;

/**
 * An Operation to send custom parameters to network.
 */
public class SendCustomParametersOperation extends Operation {

    /**
     * Passed straight to the request adapter; nothing here copies or checks the map.
     */
    Map<String, String> customParameters;

    /**
     * Create Operation for send custom parameters
     * @param call call that can add custom parameters to message
     * @param customParameters custom parameters to add to message
     */
    public SendCustomParametersOperation(Call call, Map<String, String> customParameters) {
        super(call, "SendCustomParameters", "Send Custom SIP Headers Operation");
        this.TAG = "SendCustomParametersOperation";
        this.customParameters = customParameters;
        // Custom headers can only be sent on an established call, whether held or not.
        setAllowedCallStates(CallState.Type.IN_CALL,
                CallState.Type.ON_HOLD,
                CallState.Type.REMOTELY_HELD,
                CallState.Type.ON_DOUBLE_HOLD);
    }

    @Override
    protected void executeWithHandler(OperationInterface operationInterface) {
        // No local work needed before sending the request
        operationInterface.onFinish();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        final Call call = getCall();

        RestResponseHandler handler = new RestResponseHandler("callControlResponse", "SendCustomParametersResponseHandler") {
            @Override
            public void onFinish(RestResponse resultInfo) {
                operationInterface.onFinish();
            }
            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
            }
        };

        // The request is addressed to the call's session, so the call must already have a session id.
        RequestAdapter.getInstance().sendCustomSIPHeadersRequest(call, customParameters, handler);
    }

    @Override
    protected void callSuccessOperationCallBack() {
        final Call call = getCall();
        // Both outcome callbacks dispatch an empty Runnable, so the application listener hears
        // nothing about success or failure.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
            }
        },call);
    }

    @Override
    protected void callFailOperationCallBack(MobileError error) {
        final Call call = getCall();
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
            }
        },call);
    }
}
