/*
 * Receives notifications for the "call" and "authentication" topics and routes each one by its
 * notification type string. The wrtcs notification types go to their static handlers together with
 * the call service, its application listener and the shared call-service dispatcher. Network and
 * WebSocket events fan out over the active calls, and a channel lifetime refresh triggers the
 * service's TURN credential check.
 */
package com.welvovik.cpaas.mobile.call;

import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.handler.AcceptanceNotificationHandler;
import com.welvovik.cpaas.mobile.call.handler.AnswerNotificationHandler;
import com.welvovik.cpaas.mobile.call.handler.EventNotificationHandler;
import com.welvovik.cpaas.mobile.call.handler.ICENotificationHandler;
import com.welvovik.cpaas.mobile.call.handler.OfferNotificationHandler;
import com.welvovik.cpaas.mobile.call.handler.SessionInvitationNotificationHandler;
import com.welvovik.cpaas.mobile.call.operations.old.IPChangeOperation;
import com.welvovik.cpaas.mobile.notification.MessageReceiver;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Arrays;
import java.util.Iterator;

public class CallMessageReceiver extends MessageReceiver {

    private final String TAG = "CallMessageReceiver";
    private CPaaSCallService callService;
    private CallServiceThreadDispatcher threadDispatcher;

    CallMessageReceiver(CPaaSCallService callService, NotificationEngine notificationEngine) {
        // The topic list is computed from the service before the superclass constructor runs.
        // registerForEvents runs only after callService and threadDispatcher are assigned.
        super(notificationEngine, getTopicsToSubscribe(callService, Arrays.asList("call", "authentication")));
        this.callService = callService;
        this.threadDispatcher = CallServiceThreadDispatcher.getInstance();
        registerForEvents();
    }

    @Override
    public void handleNotification(NotificationData notificationData) {
        CallApplicationListener callApplicationListener = this.callService.getCallApplicationListener();
        // Without a listener every notification is dropped, including the network, channel and
        // WebSocket events below, not only those meant for the handlers.
        if (callApplicationListener == null) {
            LogManager.log(LogLevel.ERROR, TAG, "CallService Listener was not set correctly!!");
            return;
        }
        String notificationType = notificationData.getNotificationType();
        // Notification types that match none of the branches are ignored.
        if ("wrtcsOfferNotification".equals(notificationType)) {
            OfferNotificationHandler.handleNotification(notificationData, this.callService,callApplicationListener, this.threadDispatcher);
        } else if ("wrtcsEventNotification".equals(notificationType)) {
            EventNotificationHandler.handleNotification(notificationData, this.callService,callApplicationListener, this.threadDispatcher);
        } else if ("wrtcsAnswerNotification".equals(notificationType)) {
            AnswerNotificationHandler.handleNotification(notificationData, this.callService,callApplicationListener, this.threadDispatcher);
        } else if ("wrtcsSessionInvitationNotification".equals(notificationType)) {
            SessionInvitationNotificationHandler.handleNotification(notificationData, this.callService,callApplicationListener, this.threadDispatcher);
        } else if ("wrtcsAcceptanceNotification".equals(notificationType)) {
            AcceptanceNotificationHandler.handleNotification(notificationData, this.callService,callApplicationListener, this.threadDispatcher);
        } else if ("wrtcsIceNotification".equals(notificationType)) {
            ICENotificationHandler.handleNotification(notificationData, this.callService, callApplicationListener, this.threadDispatcher);
        } else if ("activeNetworkChanged".equals(notificationType)) {
            // Each active call gets an IPChangeOperation queued on its own operation executor
            // instead of run here, so the change waits behind any operations already queued for
            // that call.
            for (Iterator iterator = this.callService.getActiveCalls().listIterator(); iterator.hasNext(); ) {
                Call call = (Call) iterator.next();
                IPChangeOperation ipChangeOperation = new IPChangeOperation(call);
                call.getOperationExecutor().addOperationToQueue(ipChangeOperation);
            }
        } else if ("channelLifetimeRefreshed".equals(notificationType)) {
            // A channel lifetime refresh is the trigger for checking whether the stored TURN
            // credentials need renewing.
            this.callService.checkTurnCredentialsExpiration();
        } else if ("webSocketEventConnected".equals(notificationType)) {
            // Once the WebSocket is connected again, restartICE is called on every active call in
            // list order, with no queuing in this method.
            for (Iterator iterator = this.callService.getActiveCalls().listIterator(); iterator.hasNext(); ) {
                Call call = (Call) iterator.next();
                call.restartICE();
            }
        }
    }
}
