/*
 * Applies a remote SDP answer to an existing call's WebRTC session. The call is set to IN_CALL
 * before the answer is handed to WebRTC. On success the answer is stored as the call's remote SDP
 * and the operation finishes; on failure the call is disposed as ended by error and the failure is
 * reported. No REST request is made, and both outcome callbacks only log.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class AnswerOperation extends Operation
{
	/**
	 * Answer SDP given at construction; it is stored on the call only after WebRTC accepts it.
	 */
	private String remoteAnswerSDP;
	
	public AnswerOperation(Call call, String answerSDP) 
	{
		super(call, "Answer", "Answer Operation");
		TAG = "AnswerOperation";
		// The answer is accepted only while the call is dialing, ringing, answering or in session
		// progress.
		this.setAllowedCallStates(CallState.Type.DIALING, CallState.Type.RINGING, 
				CallState.Type.ANSWERING, CallState.Type.SESSION_PROGRESS);
		this.remoteAnswerSDP = answerSDP;
	}
	
	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) 
	{
		//setting callstate to IN_CALL
		this.getCall().setCallState(CallState.Type.IN_CALL); 
		// The state is already IN_CALL when this runs, so a failure below disposes a call that
		// reads as IN_CALL until then.
		this.getCall().getWebRTCCall().incomingAnswer(this.remoteAnswerSDP, false, new WebRTCHandler()
		{	
			@Override
			public void onSuccess(String sdp) 
			{
				getCall().setRemoteSDP(AnswerOperation.this.remoteAnswerSDP);
				operationInterface.onFinish();
			}
			@Override
			public void onFail(MobileError error) 
			{
				LogManager.log(LogLevel.ERROR, TAG, "Incoming Answer sdp can not be set because of error : " + error.getErrorMessage() + "\n Ending call. SDP : " + AnswerOperation.this.remoteAnswerSDP);
				CallState endCallState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
				AnswerOperation.this.getCall().dispose(endCallState);
				operationInterface.onFail(error);
			}
		});
		
	}
	
	@Override
	protected void sendRestToServer(OperationInterface operationInterface) 
	{
		// A received answer needs no server request, so this step finishes at once.
		operationInterface.onFinish(); 
	}

	@Override
	public void callSuccessOperationCallBack() 
	{
		LogManager.log(LogLevel.INFO, TAG, "finished successfully");

	}

	@Override
	public void callFailOperationCallBack(MobileError error) 
	{
		LogManager.log(LogLevel.ERROR, TAG, " failed with error : " + error.getErrorMessage());
	}

}
