/*
 * Switches local video on in an established call by producing a new local offer through the
 * LocalOfferOperation flow it extends. It is valid only in the IN_CALL or REMOTELY_HELD state and
 * only while local video is off. executeWithHandler stores the generated SDP in localOfferSDP and
 * reports the outcome to the operation interface. The success and failure callbacks notify the
 * application listener through the call's thread dispatcher, and webRTCRollback builds an offer
 * with the opposite flag before handing over to the base rollback.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class VideoStartLocalOfferOperation extends LocalOfferOperation {

	public VideoStartLocalOfferOperation(Call call) {
		super(call, "VideoStart", "Video Start Local Offer Operation");
		TAG = "VideoStartLocalOfferOperation";
		setAllowedCallStates(CallState.Type.IN_CALL, CallState.Type.REMOTELY_HELD);
	}

	@Override
	protected boolean isValidOperation() {
		// If local video is already on, this operation counts as invalid, so a repeated start
		// request is rejected rather than producing another offer.
		return isCallStateAllowed() && !getCall().getMediaAttributes().getLocalVideo();		 
	}

	@Override
	protected void executeWithHandler(final OperationInterface operationInterface) {
		Call call = getCall();
        // Keeps the current local audio setting and passes true as the second flag. webRTCRollback
        // makes the same call with false, and that is the only difference between the two offers.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaAttributes().getLocalAudio(), true, false, new WebRTCHandler() {

            @Override
            public void onSuccess(String sdp) {
                // The SDP is stored before onFinish is signalled, so it is in place when the
                // operation is reported finished.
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
		// The preferred attributes record video as on only after success, and a failed start
		// leaves them unchanged.
		call.preferedMediaAttributes.setLocalVideo(true);
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.getCallApplicationListener().videoStartSucceed(call);
			}
		}, call);		
	}

	@Override
	public void callFailOperationCallBack(final MobileError error) {
		final Call call = getCall();
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.getCallApplicationListener().videoStartFailed(call, error);
			}
		}, call);		
	}
	
	@Override
    protected void webRTCRollback(final WebRTCHandler webRTCHandler) {
        Call call = getCall();
        // The second flag is false here, the reverse of executeWithHandler, so the regenerated
        // offer undoes the change just made.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaAttributes().getLocalAudio(), false, false, new WebRTCHandler() {

            @Override
            public void onSuccess(String sdp) {
                // The base rollback runs in both branches, so a failed reverting offer never skips
                // it.
                VideoStartLocalOfferOperation.super.webRTCRollback(webRTCHandler);
            }

            @Override
            public void onFail(MobileError error) {
                VideoStartLocalOfferOperation.super.webRTCRollback(webRTCHandler);
            }
        });
    }
}
