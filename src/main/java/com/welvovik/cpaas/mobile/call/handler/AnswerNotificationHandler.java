/*
 * Delivers the remote SDP from an answer notification to the call with the matching session ID.
 * Calls that are not found are logged and skipped. A large SDP is fetched through a poll request
 * and handled only if that poll succeeds; a small one is read straight from the notification.
 * processAnswer then uses the call executor's state to choose between two routes: it either hands
 * the SDP to the executor directly or queues a new AnswerOperation.
 */
package com.welvovik.cpaas.mobile.call.handler;

import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.model.WrtcsSession;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsAnswerNotification;
import com.welvovik.cpaas.mobile.call.operations.AnswerOperation;
import com.welvovik.cpaas.mobile.call.operations.ExecutorStates;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class AnswerNotificationHandler {

    private static final String TAG = "CallMessageReceiver";

    public static void handleNotification(NotificationData notificationData, CPaaSCallService callService, CallApplicationListener callApplicationListener, CallServiceThreadDispatcher callServiceThreadDispatcher) {
        LogManager.log(LogLevel.INFO, TAG, "Answer notification received");
        WrtcsAnswerNotification wrtcsAnswerNotification = HandlerUtil.GSON.fromJson(notificationData.getNotificationJSONString(), WrtcsAnswerNotification.class);
        String sessionId = wrtcsAnswerNotification.getSessionId();
        Call activeCall = callService.getCallBySessionId(sessionId);
        if (activeCall == null) {
            LogManager.log(LogLevel.WARNING, TAG, "Call is not found for respond call update ID " + sessionId);
            return;
        }

        if (wrtcsAnswerNotification.hasLargeSDP()) {
            HandlerUtil.pollRequest(TAG, (retrofitCall, response) -> {
                WrtcsSession wrtcsSession = response.body().getWrtcsSession();
                // Store remote SDP native to process.
                String remoteSDP = wrtcsSession.getAnswer().getSdp();
                processAnswer(activeCall, remoteSDP);
            }, wrtcsAnswerNotification.getLink()[0].getHref(), notificationData.getNotificationProcessCallback(), callService);
        } else {
            // Send remote SDP native to process.
            String remoteSDP = wrtcsAnswerNotification.getAnswer().getSdp();
            processAnswer(activeCall, remoteSDP);
        }
    }

    private static void processAnswer(Call activeCall, String remoteSDP) {
        LogManager.log(LogLevel.TRACE, TAG, "Respond call update remote sdp is " + remoteSDP);
        ExecutorStates executerState = activeCall.getOperationExecutor().getExecuterState();
        // In state WAITING_RESPOND_CALL_UPDATE or SENDING_REST, the SDP goes to the executor
        // through setRemoteAnswer and no new operation is created. For example, a call whose
        // executor is SENDING_REST takes this branch, while any other state falls through to queue
        // a fresh AnswerOperation.
        if (ExecutorStates.WAITING_RESPOND_CALL_UPDATE.equals(executerState)
                || ExecutorStates.SENDING_REST.equals(executerState)) {
            activeCall.getOperationExecutor().setRemoteAnswer(remoteSDP);
        } else {
            // The answer timestamp is recorded only on this path. The setRemoteAnswer branch above
            // stores no metric.
            activeCall.additionalInfo("callMetric", "callAnswerReceived", System.currentTimeMillis());

            AnswerOperation answerOperation = new AnswerOperation(activeCall, remoteSDP);
            activeCall.getOperationExecutor().addOperationToQueue(answerOperation);
        }
    }

}
