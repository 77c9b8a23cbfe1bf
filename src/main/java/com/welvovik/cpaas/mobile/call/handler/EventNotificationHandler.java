/*
 * Reacts to call event notifications by matching the event type string against the STRING_EVENTS
 * constants and acting on the call found by session ID. Ringing moves the call to RINGING.
 * SessionEnded queues an end operation with the not-provided reason and code. Cancelled disposes a
 * call that is still ringing, as responded from another device. Whatever the type, including
 * unknown ones, the notification's process callback is told of success at the end.
 */
package com.welvovik.cpaas.mobile.call.handler;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsEventNotification;
import com.welvovik.cpaas.mobile.call.operations.EndCallOperation;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class EventNotificationHandler {

    private static final String TAG = "CallMessageReceiver";

    public static void handleNotification(NotificationData notificationData, CPaaSCallService callService, CallApplicationListener callApplicationListener, CallServiceThreadDispatcher callServiceThreadDispatcher) {
        LogManager.log(LogLevel.INFO, TAG, "Event notification received");
        WrtcsEventNotification wrtcsEventNotification = HandlerUtil.GSON.fromJson(notificationData.getNotificationJSONString(), WrtcsEventNotification.class);
        String stringEventType = wrtcsEventNotification.getEventType();
        String sessionId = wrtcsEventNotification.getSessionId();

        // The comparison is exact and case-sensitive. Because the constant is on the left, a null
        // event type falls through to the unknown branch instead of throwing.
        if (STRING_EVENTS.RINGING.equals(stringEventType)) {
            LogManager.log(LogLevel.INFO, TAG, "Ringing");
            Call activeCall = callService.getCallBySessionId(sessionId);
            if (activeCall != null) {
                activeCall.setCallState(CallState.Type.RINGING);
            }
        } else if (STRING_EVENTS.SESSION_ENDED.equals(stringEventType)) {
            LogManager.log(LogLevel.INFO, TAG, "Session Ended");
            String reason = CallState.REASON_NOT_PROVIDED;
            int statusCodeInt = CallState.STATUS_CODE_NOT_PROVIDED;
            Call activeCall = callService.getCallBySessionId(sessionId);
            if (activeCall != null) {
                // The reason and code are the not-provided defaults (9900), since this
                // notification carries neither. The end goes through the executor queue, so it
                // runs after any operation already queued for the call.
                CallState state = new CallState(CallState.Type.ENDED, reason, statusCodeInt);
                EndCallOperation endCallOperation = new EndCallOperation(activeCall, state, false);
                activeCall.getOperationExecutor().addOperationToQueue(endCallOperation);
            } else {
                LogManager.log(LogLevel.TRACE, TAG, "There is no call associated with this call Id. Call will added to black list, sessionId: " + sessionId);
                // With no call to end, the session ID goes to the call service's blacklist
                // instead.
                callService.addBlacklist(sessionId);
            }
        } else if (STRING_EVENTS.CANCELLED.equals(stringEventType)) {
            LogManager.log(LogLevel.INFO, TAG, "Cancelled");
            String reason = CallState.REASON_RESPONDED_FROM_ANOTHER_DEVICE;
            int statusCodeInt = CallState.RESPONDED_FROM_ANOTHER_DEVICE;
            Call activeCall = callService.getCallBySessionId(sessionId);
            // Only a call still in RINGING is disposed; a cancel that arrives once the call is,
            // for example, IN_CALL is ignored. Disposal happens immediately rather than through
            // the queue, with code 9904 and the responded-from-another-device reason.
            if (activeCall != null && activeCall.getCallState().getType() == CallState.Type.RINGING) {
                CallState endCallState = new CallState(CallState.Type.ENDED, reason, statusCodeInt);
                activeCall.dispose(endCallState);
            }
        } else if (STRING_EVENTS.TRANSFER_FAILED.equals(stringEventType)) {
            LogManager.log(LogLevel.INFO, TAG, "Transfer Failed");

        } else if (STRING_EVENTS.TRANSFER_COMPLETED.equals(stringEventType)) {
            LogManager.log(LogLevel.INFO, TAG, "Transfer Completed");

        } else {
            LogManager.log(LogLevel.INFO, TAG, "Unknown event type received: " + stringEventType);
        }

        // Reached on every branch, so the notification is acknowledged even when no call matched
        // or the type was unknown.
        NotificationProcessCallback notificationProcessCallback = notificationData.getNotificationProcessCallback();
        if (notificationProcessCallback != null)
            notificationProcessCallback.onSuccess();
    }

    /**
     * Event names compared against the notification's event type. They must match the incoming
     * strings exactly, including case.
     */
    private static class STRING_EVENTS {
        //generic
        private static final String RINGING = "Ringing";
        private static final String SESSION_ENDED = "SessionEnded";
        private static final String CANCELLED = "Cancelled";

        //Blind transfer
        private static final String TRANSFER_FAILED = "TransferFailed";

        private static final String TRANSFER_COMPLETED = "TransferCompleted";
    }
}
