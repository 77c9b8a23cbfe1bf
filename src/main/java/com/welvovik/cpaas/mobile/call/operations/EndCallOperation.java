/*
 * Ends a call like DisposeCallOperation but also tells the server. After the local disposal, an
 * end request is sent only when the call's status code is ENDED_BY_LOCAL and a session id exists;
 * otherwise the step finishes without a request. The operation refuses to run while the executor
 * is sending REST and the call has no session id yet. The outcome callbacks are the parent's.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EndCallOperation extends DisposeCallOperation
{
    /**
     * Set by the four-argument constructor; the three-argument constructor passes false.
     */
    private boolean shouldSendReason;

	public EndCallOperation(Call call, CallState endCallState, boolean shouldTriggerCallback) {
		this(call, endCallState, shouldTriggerCallback, false);
	}

	public EndCallOperation(Call call, CallState endCallState, boolean shouldTriggerCallback, boolean shouldSendReason) {
		super(call, "EndCall", "EndCallOperation", endCallState, shouldTriggerCallback);
		TAG = "EndCallOperation";
		this.shouldSendReason = shouldSendReason;
	}
	
	@Override
	protected boolean isValidOperation() 
	{
	    boolean isValid = true;
	    // Example: executor state SENDING_REST with a null session id gives false; any other
	    // executor state gives true.
	    if(this.getCall().getOperationExecutor().getExecuterState() == ExecutorStates.SENDING_REST) 
	    {
	        // While REST is being sent, the operation is only valid once a session id exists
	        if(this.getCall().getSessionId() == null)
	            isValid = false;
	    }
	    if(!isValid){
	        LogManager.log(LogLevel.WARNING, TAG, " Executor state:SENDING_REST and sessionId is null");
	    }
		return isValid;
	}
	
	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) 
	{
		super.executeWithHandler(operationInterface);
	}

	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) 
	{
		// Calls ended for other reasons, such as by error, skip the server request, and so do
		// calls without a session id.
		if(this.getCall().getCallState().getStatusCode() == CallState.ENDED_BY_LOCAL 
				&& this.getCall().getSessionId() != null )
		{	
			RestCallback<ResponseBody> callback = new RestCallback<ResponseBody>("CallEndResponseHandler") {
				@Override
				public void onRestSuccess(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
					operationInterface.onFinish();
				}

				@Override
				public void onRestError(retrofit2.Call<ResponseBody> call,Response<ResponseBody> response,MobileError error) {
                    // Error responses are routed to onFail with a null throwable, so both cases
                    // report the same failure.
                    onFail(call, null, error);
                }
				@Override
				public void onFail(retrofit2.Call<ResponseBody> call, Throwable t, MobileError error) {
					// Logged at INFO level with only the error type.
					LogManager.log(LogLevel.INFO, TAG, "EndCall failed with reason: " + error.getErrorType());
					operationInterface.onFail(error);
				}
			};
			LogManager.log(LogLevel.TRACE, TAG, "Sending EndCallOperation REST");
			CallRestAdapter.sendEndCallRequest(this.getCall(), callback);
		}
		else
			operationInterface.onFinish();

	}

	@Override
	public void callSuccessOperationCallBack()
	{
		super.callSuccessOperationCallBack();
	}
	

	@Override
	public void callFailOperationCallBack(MobileError error) 
	{
		super.callFailOperationCallBack(error);
	}

}
