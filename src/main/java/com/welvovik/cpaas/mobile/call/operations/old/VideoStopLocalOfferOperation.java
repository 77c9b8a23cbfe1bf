/*
 * Switches local video off in an established call by producing a new local offer through the
 * LocalOfferOperation flow it extends. It mirrors the start operation: it is valid only in IN_CALL
 * or REMOTELY_HELD while local video is on. The offer passes false as its second flag, and the
 * rollback passes true. On success the preferred attributes are updated and the application
 * listener is told through the call's thread dispatcher.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class VideoStopLocalOfferOperation extends LocalOfferOperation {

	public VideoStopLocalOfferOperation(Call call) {
		super(call, "VideoStop", "Video Stop Local Offer Operation");
		TAG = "VideoStopLocalOfferOperation";
		setAllowedCallStates(CallState.Type.IN_CALL, CallState.Type.REMOTELY_HELD);
	}

	@Override
	protected boolean isValidOperation() {
		// This is the opposite check to the start operation, so stopping video that is already off
		// is rejected.
		return isCallStateAllowed() && getCall().getMediaAttributes().getLocalVideo();		 
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
        Call call = getCall();
        // Keeps the current local audio setting and passes false as the second flag.
        // webRTCRollback passes true instead, so the two calls differ only in that flag.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaAttributes().getLocalAudio(), false, false, new WebRTCHandler() {

            @Override
            public void onSuccess(String sdp) {
                // Set before onFinish, so the offer SDP is available once the operation is
                // reported finished.
                localOfferSDP = sdp;
                LogManager.log(LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                LogManager.log(LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        });
	}		

	@Override
	public void callSuccessOperationCallBack() {
		final Call call = getCall();
		// The preferred video setting is cleared only here, after success, and the failure path
		// leaves it as it was.
		call.preferedMediaAttributes.setLocalVideo(false);		
		call.getThreadDispatcher().dispatchCallback(new Runnable() {

			@Override
			public void run() {
				call.getCallApplicationListener().videoStopSucceed(call);
			}
		}, call);		
	}

	@Override
	public void callFailOperationCallBack(final MobileError error) {
		final Call call = getCall();
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				// The listener runs on the call's thread dispatcher, not on the WebRTC callback
				// thread that reported the failure.
				call.getCallApplicationListener().videoStopFailed(call, error);
			}
		}, call);		
	}
	
	@Override
    protected void webRTCRollback(final WebRTCHandler webRTCHandler) {
        Call call = getCall();
        // Builds an offer with the second flag back at true to reverse the stop.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaAttributes().getLocalAudio(), true, false, new WebRTCHandler() {

            @Override
            public void onSuccess(String sdp) {
                // Hands over to the base rollback whether the reverting offer succeeded or failed,
                // so the rollback chain always continues.
                VideoStopLocalOfferOperation.super.webRTCRollback(webRTCHandler);
            }

            @Override
            public void onFail(MobileError error) {
                VideoStopLocalOfferOperation.super.webRTCRollback(webRTCHandler);
            }
        });
    }
}
