/*
 * Accepts an incoming call. executeWithHandler sets the preferred media and the ANSWERING state,
 * then obtains a local answer. With trickle ICE and a local SDP already present, an audio-only
 * accept reuses that SDP while a video accept processes the offer again; otherwise WebRTC is
 * initialised and the remote offer is processed. sendRestToServer posts the answer from
 * localAnswerSDP with the custom parameters. Success moves the call to IN_CALL and notifies the
 * listener; failure notifies the listener and then disposes the call as ended by error.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.model.rest.AnswerCall;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEOptions;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ICallAcceptOperation extends CallAcceptOperationBase
{
    private Map<String,String> customParameters;

	/**
	 * The Boolean is unboxed for the base constructor, so passing null throws a
	 * NullPointerException.
	 */
	public ICallAcceptOperation(IncomingCall call, String remoteSDP, Boolean isVideoEnabled, Map<String,String> customParameters)
	{
		super(call, "IncomingCallAccept", "Incoming Call Accept Remote Offer Operation", remoteSDP, isVideoEnabled);
		TAG = "ICallAcceptRemoteOfferOperation";
        this.customParameters = customParameters;
	}

	@Override
    protected void executeWithHandler(final OperationInterface operationInterface) 
	{
		final IncomingCall call = this.getCall();
		
		call.preferedMediaAttributes.setLocalAudio(true);
		call.preferedMediaAttributes.setLocalVideo(this.videoEnabled);
		call.setCallState(CallState.Type.ANSWERING);

		// The shortcut needs both trickle ICE and an existing local SDP on the WebRTC call; in
		// both of its branches WebRTC initialisation is skipped.
		if ( Configuration.getInstance().getIceOption() == ICEOptions.ICE_TRICKLE && call.getWebRTCCall().getLocalSDP() != null )
		{
            if(call.preferedMediaAttributes.getLocalVideo()) {
                //In case of Video, process the incoming offer again.
                processIncomingOffer(operationInterface);
        	}
        	else {
				// Audio-only: the existing local SDP is reused as the answer without processing
				// the offer again.
				this.localAnswerSDP = call.getWebRTCCall().getLocalSDP();
				operationInterface.onFinish();
			}
         	return;
         }

		 // The audio-only flag is true when the remote offer has no m=video line, whatever the
		 // user chose for video.
		 call.getWebRTCCall().initialize(videoEnabled, !remoteSdpContainsVideoMLine, call.getLocalVideoView(), call.getRemoteVideoView());
		
		 processIncomingOffer(operationInterface);
	}
    
    private void processIncomingOffer(final OperationInterface operationInterface){
        final IncomingCall call = this.getCall();
        
        // The media flags come from the preferred attributes set in executeWithHandler, where
        // audio is always on.
        call.getWebRTCCall().incomingOffer(this.remoteOfferSDP, call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                ICallAcceptOperation.this.localAnswerSDP = sdp;
                operationInterface.onFinish();
                
            }
            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
            }
        });
        
    }
	
	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) 
	{	
		LogManager.log(LogLevel.INFO, TAG, "Sending accept call request to server");
		
		RestCallback<AnswerCall.Response> callback = new RestCallback<AnswerCall.Response>("ICallAnswerResponse") 
		{
			@Override
			public void onRestSuccess(Call<AnswerCall.Response> call, Response<AnswerCall.Response> response) 
			{
				// Records the current epoch time in milliseconds as a call metric once the server
				// has accepted.
				ICallAcceptOperation.this.getCall().additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());

				LogManager.log(LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer sent successfully.");

				operationInterface.onFinish();
			}
			
			@Override
			public void onRestError(Call<AnswerCall.Response> call,Response<AnswerCall.Response> response,MobileError error) {
               // Server error responses share the failure path, with a null throwable.
               onFail(call, null, error);
            }
			
			@Override
			public void onFail(Call<AnswerCall.Response> call,Throwable t,MobileError error)
			{
				LogManager.log(LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer failed because of : " + error.getErrorMessage());
				operationInterface.onFail(error);
			}
		};
		
		CallRestAdapter.sendAcceptCallRequest(this.getCall(), this.localAnswerSDP, this.customParameters,
                callback);
	}

	@Override
	public void callSuccessOperationCallBack()
	{

		final IncomingCall call = this.getCall();
		
		// The state becomes IN_CALL only after the server request succeeds, not when the local
		// answer is created.
		call.setCallState(CallState.Type.IN_CALL);
		
		call.getThreadDispatcher().dispatchCallback(new Runnable() 
		{
        	@Override
        	public void run() 
        	{
        		call.getCallApplicationListener().acceptCallSucceed(call);
        	}
		}, call);
		
		
	}

	@Override
	public void callFailOperationCallBack(final MobileError error) 
	{
		final IncomingCall call = this.getCall();
		
		// The listener is told before the call is disposed with status 9906, since callbacks for
		// an ENDED call are dropped.
		call.getThreadDispatcher().dispatchCallback(new Runnable() 
		{
        	@Override
        	public void run() 
        	{
        		call.getCallApplicationListener().acceptCallFailed(call, error);
        	}
		}, call);

		CallState endCallState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
        call.dispose(endCallState);
	}

}
