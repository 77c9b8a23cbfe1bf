/*
 * Applies a remote offer, a mid-call update, to a call the service already holds. The notification
 * JSON is parsed into WrtcsOfferNotification, and its session id selects the call from
 * CPaaSCallService. The offer SDP is read from the notification, or, when hasLargeSDP is set, from
 * the session fetched at the notification's first link. processOffer then queues an operation on
 * that call's executor.
 */
package com.welvovik.cpaas.mobile.call.handler;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.model.WrtcsSession;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsOfferNotification;
import com.welvovik.cpaas.mobile.call.operations.RemoteOfferOperation;
import com.welvovik.cpaas.mobile.call.operations.old.SlowStartRemoteOfferOperation;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class OfferNotificationHandler {
    private static final String TAG = "CallMessageReceiver";

    public static void handleNotification(NotificationData data, CPaaSCallService callService,
                                          CallApplicationListener callApplicationListener, CallServiceThreadDispatcher threadDispatcher) {
        LogManager.log(LogLevel.INFO, TAG, "Offer notification received");
        WrtcsOfferNotification notification = HandlerUtil.GSON.fromJson(data.getNotificationJSONString(), WrtcsOfferNotification.class);

        String notificationId = notification.getId();
        String sessionId = notification.getSessionId();
        Call call = callService.getCallBySessionId(sessionId);
        // An offer is applied only to a call the service already knows. An unknown session is
        // logged and dropped, and no operation is queued.
        if (call == null) {
            LogManager.log(LogLevel.WARNING, TAG, "Call is not found for start call update ID " + sessionId);
            return;
        }

        if (notification.hasLargeSDP()) {
            // With a large SDP the offer is not inside the notification, so the session at the
            // first link is requested and the SDP is read from the update of the returned session.
            // The notification's process callback goes to pollRequest along with the service.
            HandlerUtil.pollRequest(TAG,
                    (retrofitCall, response) -> {
                        WrtcsSession wrtcsSession = response.body().getWrtcsSession();
                        String remoteSDP = wrtcsSession.getUpdate().getSdp();
                        processOffer(call, remoteSDP, notificationId);
                    },
                    notification.getLink()[0].getHref(),
                    data.getNotificationProcessCallback(), callService);
        } else {
            String remoteSDP = notification.getOffer().getSdp();
            processOffer(call, remoteSDP, notificationId);
        }
    }

    private static void processOffer(Call call, String remoteSDP, String notificationId) {
        LogManager.log(LogLevel.TRACE, TAG, "Start call update remote sdp is " + remoteSDP);
        // An SDP that is null or empty (length 0) queues SlowStartRemoteOfferOperation, which
        // takes only the call. Otherwise RemoteOfferOperation carries the SDP and the notification
        // id.
        if (remoteSDP != null && remoteSDP.length() != 0) {
            call.getOperationExecutor().addOperationToQueue(new RemoteOfferOperation<>(call, remoteSDP, notificationId));
        } else {
            call.getOperationExecutor().addOperationToQueue(new SlowStartRemoteOfferOperation(call));
        }
    }

}
