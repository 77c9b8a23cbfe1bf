/*
 * Turns an incoming-session invitation into a new IncomingCall and presents it to the application.
 * The invitation JSON is parsed. When hasLargeSDP is set, the call is built from the session
 * fetched at the first link; otherwise it is built from the parsed notification itself.
 * processIncomingCall then applies the user's TURN credentials, registers the call with
 * CPaaSCallService, and through the thread dispatcher tells the listener and moves the call to
 * RINGING.
 */
package com.welvovik.cpaas.mobile.call.handler;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.model.WrtcsSession;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsSessionInvitationNotification;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class SessionInvitationNotificationHandler {
    private final static String TAG = "CallMessageReceiver";

    public static void handleNotification(NotificationData data,
                                          CPaaSCallService callService,
                                          CallApplicationListener callApplicationListener,
                                          CallServiceThreadDispatcher threadDispatcher) {
        LogManager.log(LogLevel.INFO, TAG, "Session Invitation notification received");
        WrtcsSessionInvitationNotification notification = HandlerUtil.GSON.fromJson(
                data.getNotificationJSONString(), WrtcsSessionInvitationNotification.class);

        if (notification.hasLargeSDP()) {
            HandlerUtil.pollRequest(TAG,
                    (retrofitCall, response) -> {
                        // The fetched WrtcsSession replaces the notification as the call's source.
                        // So the IncomingCall is created inside the response callback, and nothing
                        // is registered until that response arrives.
                        WrtcsSession wrtcsSession = response.body().getWrtcsSession();
                        IncomingCall incomingCall = new IncomingCall(callService, callApplicationListener, wrtcsSession);
                        processIncomingCall(incomingCall, callService, callApplicationListener, threadDispatcher);
                    },
                    notification.getLink()[0].getHref(), data.getNotificationProcessCallback(), callService);
        } else {
            IncomingCall incomingCall = new IncomingCall(callService, callApplicationListener, notification);
            processIncomingCall(incomingCall, callService, callApplicationListener, threadDispatcher);
        }
    }

    private static void processIncomingCall(IncomingCall incomingCall,
                                            CPaaSCallService callService,
                                            CallApplicationListener callApplicationListener,
                                            CallServiceThreadDispatcher threadDispatcher) {
        // TURN credentials are applied only when the user info holds them; with none, the setter
        // is not called.
        if (callService.getUserInfo().getTurnCredentials() != null)
            incomingCall.getWebRTCCall().setTurnCredentials(callService.getUserInfo().getTurnCredentials());
        // Registering before the dispatch lets later notifications for this session find the call,
        // for example ICE candidates or offers looked up through getCallBySessionId.
        callService.addCall(incomingCall);

        threadDispatcher.dispatchNotification(() -> {
            // Both steps run inside the same dispatched task: the listener receives the call
            // first, and only then does its state become RINGING.
            callApplicationListener.incomingCall(incomingCall);
            incomingCall.setCallState(CallState.Type.RINGING);
        });
    }
}
