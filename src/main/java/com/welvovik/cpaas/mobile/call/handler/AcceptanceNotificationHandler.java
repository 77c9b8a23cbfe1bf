/*
 * Turns an acceptance notification's JSON into an answer operation queued on the call with the
 * matching session ID. The session ID is looked up through the call service; when no call matches,
 * the notification is logged and dropped. The remote SDP comes either inline from the notification
 * or, when the notification flags it as large, from a poll request to the URL in its first link.
 * Both routes end in processAcceptance, which stamps the answer time and queues an AnswerOperation
 * so it runs in order with the call's other queued operations.
 */
package com.welvovik.cpaas.mobile.call.handler;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.model.WrtcsSession;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsAcceptanceNotification;
import com.welvovik.cpaas.mobile.call.operations.AnswerOperation;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class AcceptanceNotificationHandler {

    private static final String TAG = "CallMessageReceiver";

    public static void handleNotification(NotificationData notificationData, CPaaSCallService callService, CallApplicationListener callApplicationListener, CallServiceThreadDispatcher callServiceThreadDispatcher) {
        LogManager.log(LogLevel.INFO, TAG, "Acceptance notification received");
        WrtcsAcceptanceNotification webrtcAcceptNotification = HandlerUtil.GSON.fromJson(notificationData.getNotificationJSONString(), WrtcsAcceptanceNotification.class);
        String sessionId = webrtcAcceptNotification.getSessionId();
        Call activeCall = callService.getCallBySessionId(sessionId);
        if (activeCall == null) {
            LogManager.log(LogLevel.WARNING, TAG, "Call is not found for call accept notification. Session ID : " + sessionId);
            return;
        }

        //If remote sdp is large, we should poll it.
        if (webrtcAcceptNotification.hasLargeSDP()) {
            // The SDP is read only inside the poll's success task, so a failed poll never queues
            // an answer. On success the notification's process callback is acknowledged before
            // this task runs.
            HandlerUtil.pollRequest(TAG, (retrofitCall, response) -> {
                WrtcsSession wrtcsSession = response.body().getWrtcsSession();

                // Send remote SDP native to process.
                processAcceptance(activeCall, wrtcsSession.getAnswer().getSdp());
            }, webrtcAcceptNotification.getLink()[0].getHref(), notificationData.getNotificationProcessCallback(), callService);
        } else {
            // Send remote SDP native to process.
            processAcceptance(activeCall, webrtcAcceptNotification.getAnswer().getSdp());
        }
    }

    private static void processAcceptance(Call activeCall, String remoteSDP) {
        // The time is taken here, before queuing, so the stamp marks when the answer arrived and
        // not when the queued operation later runs.
        activeCall.additionalInfo("callMetric", "callAnswerReceived", System.currentTimeMillis());

        AnswerOperation answerOperation = new AnswerOperation(activeCall, remoteSDP);
        activeCall.getOperationExecutor().addOperationToQueue(answerOperation);
    }

}
