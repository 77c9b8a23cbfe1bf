/*
 * Prepares an answer for an incoming call before the app accepts it. It fails at once when the
 * remote offer is missing or empty, or when the microphone permission is not granted on API 23 or
 * later. Otherwise it initialises WebRTC without local video and processes the offer with audio on
 * and video off, keeping the answer in localAnswerSDP. No REST request is made, and both outcome
 * callbacks only log.
 */
package com.welvovik.cpaas.mobile.call.operations;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

/**
 * Incoming Call Pre-Accept Operation
 * This will create SDP answer and set it as local-SDP.
 */

public class ICallPreAcceptOperation extends CallAcceptOperationBase
{
	
	public ICallPreAcceptOperation(IncomingCall call, String remoteSDP)
	{
		// Video is passed as false, so the video check in isValidOperation never fails; only the
		// INITIAL or RINGING state matters.
		super(call, "ICallPreAcceptOperation", "Incoming Call Pre-Accept Remote Offer Operation", remoteSDP, false);
		TAG = "ICallPreAcceptOperation";
	}

	@Override
    protected void executeWithHandler(final OperationInterface operationInterface) 
	{
		
		if(this.remoteOfferSDP == null || this.remoteOfferSDP.isEmpty()) {
			operationInterface.onFail(new MobileError(ErrorType.PROCESS_FAILURE, "RemoteSDP is null, SlowStart not supported for enhanced TrickleICE"));
			return;
		}
		
		// Check for runtime permissions
		if (Build.VERSION.SDK_INT >= 23
                && Globals.getApplicationContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED )
		{
			MobileError error = new MobileError(ErrorType.PERMISSION_DENIED, "Microphone and Camera is not accessible. " +
					"Permissions required.");
			operationInterface.onFail(error);
			return;
		}
		
		final IncomingCall call = this.getCall();
	   // Local video is off; the audio-only flag follows whether the offer lacks an m=video line.
	   call.getWebRTCCall().initialize(false, !remoteSdpContainsVideoMLine, call.getLocalVideoView(), call.getRemoteVideoView());
		
       call.getWebRTCCall().incomingOffer(this.remoteOfferSDP, true, false, new WebRTCHandler() {
           
           @Override
           public void onSuccess(String sdp) {
        	  ICallPreAcceptOperation.this.localAnswerSDP = sdp;
              operationInterface.onFinish();
           }

           @Override
           public void onFail(MobileError error) {
              operationInterface.onFail(error); 
           }
       });
	}
	
	@Override
	protected void sendRestToServer(final OperationInterface operationInterface) {
		// Nothing is sent to the server; the answer is only prepared locally.
		operationInterface.onFinish();
	}
	
	@Override
	public void callFailOperationCallBack(final MobileError error) 
	{
		// The call is not disposed here, unlike on the failure path of ICallAcceptOperation.
		LogManager.log(LogLevel.ERROR, TAG, "Incoming call pre-accept operation failed, legacy call accept operation can be use after app accepts the call. Reason: " + error.getErrorMessage());
	}

	@Override
	public void callSuccessOperationCallBack()
	{
		LogManager.log(LogLevel.INFO, TAG, "Incoming call pre-accept operation succeed.");
		
	}
}
