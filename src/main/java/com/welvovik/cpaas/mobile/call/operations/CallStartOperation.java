/*
 * Starts an outgoing call in two steps. executeWithHandler sets the call to DIALING, initialises
 * WebRTC for the chosen media type and creates a local offer, which the base-class handler keeps
 * in localOfferSDP. sendRestToServer posts that stored offer with the custom parameters, so it
 * depends on the offer step having succeeded first, and it records the session id from the
 * response. On success the listener is told the call was established, unless the call has already
 * ended; on failure the call is disposed as ended by error and then the listener is told.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.OutgoingCall;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.model.rest.StartCall;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CallStartOperation extends CallStartOperationBase<OutgoingCall>
{
	/**
	 * Extra key-value pairs passed along with the start request.
	 */
	private Map<String,String> customParameters;
	public CallStartOperation(OutgoingCall call, CallStartTypes callType, Map<String,String> customParameters)
	{
		super(call, "CallStart", "Call Start Operation", callType);
		TAG = "CallStartOperation";
		this.customParameters = customParameters;
		
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) 
	{
		final OutgoingCall call = this.getCall();
		
		call.setCallState(CallState.Type.DIALING);
		
		// The video flag is true only for CST_VIDEO and the audio-only flag only for
		// CST_AUDIO_ONLY, so CST_AUDIO passes false for both.
		call.getWebRTCCall().initialize(
				this.callType == CallStartTypes.CST_VIDEO, 
				this.callType == CallStartTypes.CST_AUDIO_ONLY, 
				call.getLocalVideoView(), 
				call.getRemoteVideoView());
		
		WebRTCHandler handler = this.createWebRTCHandler(operationInterface);
		
		// The offer is created with audio on and video only for CST_VIDEO; the handler stores it
		// in localOfferSDP before finishing.
		call.getWebRTCCall().createAndSetOutgoingOffer(true, this.callType == CallStartTypes.CST_VIDEO, false, handler);
	}
 
	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) 
	{
		LogManager.log(LogLevel.INFO, TAG, "Sending call start request to server");
		
		RestCallback<StartCall.Response> callback = new RestCallback<StartCall.Response>("CallStartResponse") 
		{
			@Override
			public void onRestSuccess(Call<StartCall.Response> call, Response<StartCall.Response> response) 
			{
				// The step finishes only if setSessionId accepts the id from the response body;
				// otherwise this callback returns without reporting either outcome.
				if(CallStartOperation.this.getCall().setSessionId(response.body().getWrtcsSession().getSessionId())){
					LogManager.log(LogLevel.INFO, TAG, "Session Id : " + CallStartOperation.this.getCall().getSessionId());
					// Records the current epoch time in milliseconds as a call metric once the
					// server has answered.
					CallStartOperation.this.getCall().additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());
					operationInterface.onFinish();
				}
			}
			
			@Override
			public void onRestError(Call<StartCall.Response> call,Response<StartCall.Response> response,MobileError error) {
                // Server error responses take the same path as transport failures, with a null
                // throwable.
                onFail(call, null, error);
            }
			
			@Override
			public void onFail(Call<StartCall.Response> call,Throwable t,MobileError error)
			{
				LogManager.log(LogLevel.ERROR, TAG, "Error Type : " + error.getErrorType() + ", message : " + error.getErrorMessage());
				operationInterface.onFail(error);
			}
		};
		
		CallRestAdapter.sendOutgoingCallRequest(this.getCall(), this.localOfferSDP, this.customParameters,
                callback);

	}

	@Override
	public void callSuccessOperationCallBack()
	{

		final OutgoingCall call = this.getCall();
		
		// Call already ended: drop its session id from the service blacklist and skip the callback.
		if( call.getCallState().getType() == CallState.Type.ENDED){
            call.getCallService().removeFromBlacklist(call.getSessionId());
            return;
        }
		
		
		// The listener is notified through the call's thread dispatcher, not directly from this
		// method.
		call.getThreadDispatcher().dispatchCallback(new Runnable() 
		{
        	@Override
        	public void run() 
        	{
        		call.getCallApplicationListener().establishCallSucceeded(call);
        	}
		});
			 	
	}

	@Override
	public void callFailOperationCallBack(final MobileError error) 
	{
		LogManager.log(LogLevel.ERROR, TAG, "establish call failed: " + error.getErrorType() + " desc:"+ error.getErrorMessage());
		
		final OutgoingCall call = this.getCall();
		CallState endCallState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
        // The call is disposed before the dispatch, so the listener receives a call that has
        // already ended by error.
        call.dispose(endCallState);
		
		call.getThreadDispatcher().dispatchCallback(new Runnable() 
		{
        	@Override
        	public void run() 
        	{
        		call.getCallApplicationListener().establishCallFailed(call, error);
        	}
		});
		
	}

}
