/*
 * Common base for call-start operations. It allows them only on INITIAL calls and sets preferred
 * local audio on, with local video only for video calls. It also supplies a WebRTC handler that
 * stores the created local offer in localOfferSDP before finishing the step.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public abstract class CallStartOperationBase<T extends Call> extends Operation<T>
{

	/**
	 * CST_VIDEO is the only type that turns on local video.
	 */
	public enum CallStartTypes{CST_AUDIO_ONLY, CST_AUDIO, CST_VIDEO}

	/**
	 * Null until the offer handler succeeds; subclasses send it to the server.
	 */
	protected String localOfferSDP;
    protected CallStartTypes callType;

	protected CallStartOperationBase(T call, String operationID, String operationDescription, CallStartTypes callType) 
	{
		super(call, operationID, operationDescription);
		this.callType = callType;
		this.setAllowedCallStates(CallState.Type.INITIAL);
		call.preferedMediaAttributes.setLocalAudio(true);
		call.preferedMediaAttributes.setLocalVideo(callType == CallStartTypes.CST_VIDEO ? true : false);
	}

	protected WebRTCHandler createWebRTCHandler(final OperationInterface operationInterface)
	{
		return new WebRTCHandler() 
		{
			@Override
			public void onSuccess(String sdp) 
			{
				CallStartOperationBase.this.localOfferSDP = sdp;
				LogManager.log(LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
				operationInterface.onFinish();
			}

			@Override
			public void onFail(MobileError error) {
				// The failure is reported before the log line is written.
				operationInterface.onFail(error);
				LogManager.log(LogLevel.ERROR, TAG, "Creating outgoing offer failed");
			}
					
		};
	}
	

}
