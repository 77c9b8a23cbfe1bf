/*
 * Base type for a single call operation run by the operation executor. The executor checks
 * isValidOperation, calls executeWithHandler, calls sendRestToServer once that step finishes, and
 * finally calls the success or failure callback. Subclasses choose which call states permit them
 * and may change the initial executor state and the answer timeout. The executor sets the
 * cancelled flag so that late callbacks are ignored.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is base class of all the operations .
 */
public abstract class Operation<T extends Call> {

    /* initial state of the executor when this operation executed.
    default value is set to EXECUTING_OPERATION , can be changed for operation need
    */
    protected ExecutorStates initialExecutorState = ExecutorStates.EXECUTING_OPERATION;
    /**
     * Set by the executor once an operation is finished or cancelled, and its callbacks return
     * early while it is true; a delayed retry clears it again.
     */
    protected boolean cancelled = false;
    /**
     * The executor schedules its answer timer for 1000 times this value, so 32 gives 32000 ms.
     */
    protected int waitingTimeoutValue = 32; //in seconds
    protected String TAG = "Operation";

    private T call;
    private String operationID;
    private String operationDescription;
    private List<CallState.Type> allowedCallStates = new ArrayList<>();

    protected Operation(T call, String operationID, String operationDescription) {
        this.call = call;
        this.operationID = operationID;
        this.operationDescription = operationDescription;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    protected T getCall() {
        return call;
    }

    /**
     * Appends to the list, so repeated calls add up and duplicates are kept; with no states set,
     * the operation is never valid.
     */
    protected void setAllowedCallStates(CallState.Type... allowedCallState) {
        this.allowedCallStates.addAll(Arrays.asList(allowedCallState));
    }

    protected boolean isValidOperation() {
        //add more validations here, if needed
        return isCallStateAllowed();
    }

    protected boolean isCallStateAllowed() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    protected boolean isStateAllowed(CallState.Type callState) {
        return allowedCallStates.contains(callState);
    }

    abstract protected void executeWithHandler(OperationInterface operationInterface);

    abstract protected void sendRestToServer(OperationInterface operationInterface);

    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        call.getWebRTCCall().rollback(webRTCHandler);
    }

    abstract protected void callSuccessOperationCallBack();

    abstract protected void callFailOperationCallBack(MobileError error);
}
