package com.welvovik.cpaas.mobile.call.handler;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the remote party's trickled ICE candidates and adds them to the call of the session
 * that the notification's link names; the listener and dispatcher arguments are not used.
 */
public class ICENotificationHandler {
	
	private static final String TAG = "CallMessageReceiver";

	@SuppressWarnings("unchecked")
	public static void handleNotification(NotificationData data,
			CPaaSCallService callService, CallApplicationListener callApplicationListener,
			CallServiceThreadDispatcher threadDispatcher) {
		LogManager.log(LogLevel.INFO, TAG, "ICE notification received" );
		// The session id is the last segment of the first link's href, as in the other call
		// notifications; each candidate is a map with candidate, sdpMid and sdpMLineIndex.
		ArrayList<HashMap<String, Object>> link = (ArrayList<HashMap<String, Object>>) data.getData("link");
		String[] items = ((String) link.get(0).get("href")).split("/");
		Call call = callService.getCallBySessionId(items[items.length - 1]);
		if (call != null) {
			call.addIceCandidate((ArrayList<HashMap<String, Object>>) data.getData("iceCandidates"));
		} else {
			LogManager.log(LogLevel.WARNING, TAG, "Call is not found for ICE notification of session " + items[items.length - 1]);
		}
        //return feedback
		NotificationProcessCallback notificationProcessCallback = data.getNotificationProcessCallback();
		// The callback is optional, so the success feedback is skipped when the notification
		// carries none.
		if(notificationProcessCallback != null)
			notificationProcessCallback.onSuccess();
	}

}
