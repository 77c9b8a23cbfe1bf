/*
 * Gathers local ICE candidates for one call and sends them to the server in batches.
 * addICECandidate pushes onto a stack and restarts a 100 ms Handler timer; when the timer fires
 * and a session id is known, every queued candidate is drained into a single update request
 * through RequestAdapter. A failed request puts its batch back on the stack, and the nested
 * receiver restarts the timer when an internet connection event arrives.
 */
package com.welvovik.cpaas.mobile.call;

import android.os.Handler;

import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.notification.MessageReceiver;
import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

class ICESender {
	
	private static final String TAG = "ICESender";
	private Stack<JSONObject> iceCandidatesStack;
	private Handler sendICECandidateHandler;
	private String sessionId;
	private Call call;
	private ICESenderMessageReceiver iceSenderMessageReceiver;
	private NotificationEngine notificationEngine;

	protected ICESender(Call call, String sessionId) {
		iceCandidatesStack = new Stack<JSONObject>();
		// The no-argument Handler binds to the Looper of the constructing thread, so the
		// constructor must run on a Looper thread and the batch runnable later runs on that same
		// thread.
		sendICECandidateHandler = new Handler();
		this.sessionId = sessionId;
		this.call = call;
	}
	
	protected void addICECandidate(JSONObject iceCandidate) {
		iceCandidatesStack.push(iceCandidate);
		sendICECandidatesWithDelay();
	}
	
	// Batches candidates arriving in quick succession into a single request
	protected void sendICECandidatesWithDelay() {
		// Removing the pending runnable first makes each new candidate push the deadline back:
		// candidates added at 0, 40 and 80 ms give one send at about 180 ms.
		sendICECandidateHandler.removeCallbacks(sendICECandidateRunnable);
		sendICECandidateHandler.postDelayed(sendICECandidateRunnable, 100);
	}

	private Runnable sendICECandidateRunnable = new Runnable() {
		public void run() {
			// With no session id the candidates stay queued; setSessionId does not restart the
			// timer, so they go out on the next add or connection event.
			if(sessionId != null) {
				sendRestToServer();
			}
		}
	};
	
	private void sendRestToServer() {
		ArrayList<JSONObject> iceCandidates = new ArrayList<JSONObject>();
		// Popping reverses arrival order: A, B, C pushed in that order give the list C, B, A.
		while(!iceCandidatesStack.empty()) {
			JSONObject iceCandidate = iceCandidatesStack.pop();
			iceCandidates.add(iceCandidate);
		}
		if(!iceCandidates.isEmpty()) {
			LogManager.log(LogLevel.INFO, TAG, "Sending update ice candidate request to server");
			String callType = "callControlResponse";
			String serviceType = "UpdateIceCandidateResponse";
			final ArrayList<JSONObject> iceCandidatesLog = iceCandidates;
			RestResponseHandler restResponseHandler = new RestResponseHandler(callType, serviceType) {
				@Override
				public void onFinish(RestResponse response) {
					LogManager.log(LogLevel.INFO, TAG, "Ice candidates sent succesfully to server. Candidates:"+ iceCandidatesLog);
				}

				@Override
				public void onFail(MobileError error) {
					LogManager.log(LogLevel.INFO, TAG, "Ice candidates could not be sent to server. Candidates:"+ iceCandidatesLog);
					// Put the batch back on the stack so a later trigger sends it again
					for (int i = iceCandidatesLog.size() - 1; i >= 0; i--) {
						// Pushing from the last index down restores the same pop order: the list
						// C, B, A is pushed as A, B, C, so the next drain yields C, B, A again,
						// above anything added while the request was pending.
						iceCandidatesStack.push(iceCandidatesLog.get(i));
					}
				}
			};
		
			RequestAdapter.getInstance().sendICECandidateUpdateRequest(call, iceCandidates, restResponseHandler);
		}
	}

	protected void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	private void subscribeReceivers() {
		if (iceSenderMessageReceiver == null) {
			iceSenderMessageReceiver = new ICESenderMessageReceiver("authentication", notificationEngine);
			iceSenderMessageReceiver.registerForEvents();
		}
	}

	private void unsubscribeReceivers() {
		if (iceSenderMessageReceiver != null) {
			iceSenderMessageReceiver.unregisterForEvents();
		}
		// Cleared even when nothing was registered, so a later subscribeReceivers creates and
		// registers a fresh receiver.
		iceSenderMessageReceiver = null;
	}

	protected void dispose() {
		unsubscribeReceivers();
	}

	private class ICESenderMessageReceiver extends MessageReceiver {

		public ICESenderMessageReceiver(String topicName, NotificationEngine notificationEngine) {
			super(notificationEngine, topicName);
		}

		@Override
		public void handleNotification(NotificationData data) {
			String notificationType = data.getNotificationType();
			LogManager.log(LogLevel.INFO, TAG, "Notification Type is " + notificationType);

			// Restarting the timer here resends candidates kept after a failed request once
			// connectivity returns.
			if ("internetConnectionEvent".equals(notificationType)) {
				sendICECandidatesWithDelay();
			}
		}
	}

}
