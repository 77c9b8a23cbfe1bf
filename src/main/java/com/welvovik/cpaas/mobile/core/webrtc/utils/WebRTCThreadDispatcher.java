/*
 * Eagerly created singleton ThreadDispatcher for WebRTC work; the private constructor makes the
 * instance from getInstance the only one.
 */
package com.welvovik.cpaas.mobile.core.webrtc.utils;

import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadDispatcher;

public class WebRTCThreadDispatcher extends ThreadDispatcher {

	private static WebRTCThreadDispatcher instance = new WebRTCThreadDispatcher();
	private WebRTCThreadDispatcher (){
		
	}
	
	public static WebRTCThreadDispatcher getInstance() {
		return instance;
	}
}
