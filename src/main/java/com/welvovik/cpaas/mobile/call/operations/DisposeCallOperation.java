/*
 * Ends a call locally. executeWithHandler disposes the call with the stored end state and
 * finishes, and sendRestToServer finishes without any request. isValidOperation always returns
 * true, so the operation runs whatever the call state. The outcome callbacks notify the listener
 * through the call's thread dispatcher only when shouldTriggerCallback is set.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public class DisposeCallOperation extends Operation
{
	private CallState endCallState;
	/**
	 * When false, both outcome callbacks return without notifying the listener.
	 */
	private boolean shouldTriggerCallback;

	public DisposeCallOperation(Call call, CallState endCallState, boolean shouldTriggerCallback) {
		this(call, "DisposeCall", "DisposeCallOperation", endCallState, shouldTriggerCallback);
	}

	public DisposeCallOperation(Call call, String operationID, String operationDescription,
			CallState endCallState, boolean shouldTriggerCallback)
    {
		super(call, operationID, operationDescription);
		TAG = "DisposeCallOperation";
		this.endCallState = endCallState;
		// A null end state is replaced by ENDED with "Reason not provided" and the not-provided
		// status code.
		if(endCallState == null)
			this.endCallState = new CallState(CallState.Type.ENDED, "Reason not provided", CallState.STATUS_CODE_NOT_PROVIDED);

		this.shouldTriggerCallback = shouldTriggerCallback;
	}
	

	@Override
	protected boolean isValidOperation() 
	{
		return true;
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) 
	{
		// Dispose is called directly and finish follows straight after, so this step has no path
		// to onFail.
		this.getCall().dispose(endCallState);
		operationInterface.onFinish();
	}

	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) 
	{
		operationInterface.onFinish();
	}

	@Override
	protected void callSuccessOperationCallBack() {
		
		if(!shouldTriggerCallback)
			return;
		
		final Call call = this.getCall();
		
		call.getThreadDispatcher().dispatchCallback(new Runnable() 
		{
        	@Override
        	public void run() 
        	{
        		call.getCallApplicationListener().endCallSucceeded(call);
        	}
		});
		
	}

	@Override
	protected void callFailOperationCallBack(final MobileError error) 
	{
		if(!shouldTriggerCallback)
			return;
		
		final Call call = this.getCall();
		
		call.getThreadDispatcher().dispatchCallback(new Runnable() 
		{
        	@Override
        	public void run() 
        	{
        		call.getCallApplicationListener().endCallFailed(call, error);
        	}
		});
		
	}

}
