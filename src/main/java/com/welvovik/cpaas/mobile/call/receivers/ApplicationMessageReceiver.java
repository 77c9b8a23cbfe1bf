/*
 * Listens for "application" notifications and maps app lifecycle events onto the active calls. A
 * background event pauses every active call and a foreground event resumes each one. The
 * notification-service-started event is only logged, and any other type is ignored.
 */
package com.welvovik.cpaas.mobile.call.receivers;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.notification.MessageReceiver;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class ApplicationMessageReceiver extends MessageReceiver {

	private static final String TAG = "Application_MessageReceiver";
	private CPaaSCallService callService;
	
	public ApplicationMessageReceiver(CPaaSCallService callService, NotificationEngine notificationEngine)
	{
		super(notificationEngine, "application");
		this.callService = callService;
		// Registration happens in the constructor, so the receiver gets events as soon as it is
		// built.
		registerForEvents();
				
	}

	@Override
	public void handleNotification(NotificationData notificationData)
	{
		LogManager.log(LogLevel.TRACE, TAG, "started handleNotification");
		String eventType = notificationData.getNotificationType();
		LogManager.log(LogLevel.INFO, TAG, "Event Type is " + eventType);
		if("enteredBackGround".equals(eventType))
		{
			LogManager.log(LogLevel.TRACE,TAG, "background !!!");
			// Each active call is cast to Call, so any other CallInterface implementation in the
			// list would raise a ClassCastException.
			for(CallInterface call:callService.getActiveCalls())
			{
				((Call) call).paused();
			}
		}
		else if("comesForeGround".equals(eventType))
		{
			LogManager.log(LogLevel.TRACE,TAG, "foreground !!!");
			for(CallInterface call:callService.getActiveCalls())
			{
				((Call) call).resumed();
			}
		}
		else if("notificationServiceStarted".equals(eventType))
		{
			LogManager.log(LogLevel.TRACE,TAG, "notification Android service started");
		}
		
	}
		
}
