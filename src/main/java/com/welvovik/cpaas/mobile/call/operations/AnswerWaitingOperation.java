/*
 * Contract for operations that take a remote SDP answer and report the result through a WebRTC
 * handler.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;

public interface AnswerWaitingOperation 
{
	void setIncomingAnswer(String answerSDP, WebRTCHandler webRTCHandler);
}
