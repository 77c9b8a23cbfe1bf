package com.welvovik.cpaas.mobile.call.handler;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

/**
 * Receives ICE notifications and only reports them as processed; the payload is not parsed and the
 * service, listener and dispatcher arguments are not used.
 */
public class ICENotificationHandler {
	
	private static final String TAG = "CallMessageReceiver";

	public static void handleNotification(NotificationData data,
			CPaaSCallService callService, CallApplicationListener callApplicationListener,
			CallServiceThreadDispatcher threadDispatcher) {
		LogManager.log(LogLevel.INFO, TAG, "ICE notification received" );
        //return feedback
		NotificationProcessCallback notificationProcessCallback = data.getNotificationProcessCallback();
		// The callback is optional, so the success feedback is skipped when the notification
		// carries none.
		if(notificationProcessCallback != null)
			notificationProcessCallback.onSuccess();
	}

}
