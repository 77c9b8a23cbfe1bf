/*
 * Shared base for incoming-call accept operations. It allows them only on INITIAL or RINGING
 * calls, and it rejects a video accept when the remote offer has no video media line. Reject
 * requests to the server are suppressed and only logged.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class CallAcceptOperationBase extends RemoteOfferOperation<IncomingCall>
{
    boolean videoEnabled;
    boolean remoteSdpContainsVideoMLine;

    CallAcceptOperationBase(IncomingCall call, String operationID, String operationDescription,
                            String remoteSDP, boolean isVideoEnabled ) {
        super(call, operationID, operationDescription, remoteSDP, null);
        this.setAllowedCallStates(CallState.Type.INITIAL, CallState.Type.RINGING);
        // This is a plain substring check for "m=video"; a null offer counts as having no video
        // line.
        remoteSdpContainsVideoMLine = (remoteSDP == null) ? false : remoteSDP.contains("m=video");
        videoEnabled = isVideoEnabled;
    }

    @Override
    protected boolean isValidOperation() 
    {
         // Example: video enabled with an audio-only offer gives true && false, so the operation
         // is invalid; an audio-only accept is valid whatever the offer holds.
         return isCallStateAllowed() && !(videoEnabled == true  && remoteSdpContainsVideoMLine == false);
    }

	@Override
	public void sendRejectRequestToServer() 
	{
		LogManager.log(LogLevel.INFO, TAG, "Ignored to send reject request to server for incoming call accept operation");
	}
}
