/*
 * Manages call-service state for one user. It registers a notification channel with the WebRTC
 * signaling REST endpoint, creates outgoing and three-way calls, keeps an in-memory list of active
 * calls and a list of blacklisted session IDs, and keeps TURN credentials fresh. The constructor
 * wires up two message receivers that feed incoming notifications back into this object through
 * its lookup and credential methods. Call creation runs on the call-service dispatcher thread and
 * reports back on the looper of the thread that asked. REST requests carry the user's access token
 * as a bearer header, and the active-call list is shared by lookups, credential pushes and the
 * receivers.
 */
package com.welvovik.cpaas.mobile.call;

import android.os.Looper;

import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.call.api.CallService;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallCreationCallback;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsTurnCredentialsResponse;
import com.welvovik.cpaas.mobile.call.model.rest.Turn;
import com.welvovik.cpaas.mobile.call.receivers.ApplicationMessageReceiver;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.core.webrtc.utils.Utils;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.rest.RestDeleteRequest;
import com.welvovik.cpaas.mobile.rest.RestManager;
import com.welvovik.cpaas.mobile.rest.RestPostRequest;
import com.welvovik.cpaas.mobile.rest.RestRequestFactory;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.TurnCredentials;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceInfo;
import com.welvovik.cpaas.mobile.utilities.services.ServiceSubscriptionCallback;
import com.welvovik.cpaas.mobile.utilities.services.ServiceUnsubscriptionCallback;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEServers;
import com.welvovik.cpaas.mobile.utilities.webrtc.ScreenOrientation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class CPaaSCallService implements CallService, Service {

    private static final String TAG = "CPaaSCallService";
    private final UserInfo userInfo;
    private final NotificationEngine notificationEngine;
    private CallApplicationListener callApplicationListener;
    private CallMessageReceiver callMessageReceiver;

    protected ApplicationMessageReceiver appMessageReceiver;

    protected CallServiceThreadDispatcher threadDispatcher;

    private ServiceInfo serviceInfo;
    /**
     * Number of subscription replies still pending. Each subscribe sets it, onFinish decrements
     * it, and success is reported only when it reaches zero.
     */
    private AtomicInteger subscriptionCount = new AtomicInteger(0);
    /**
     * Number of failed subscription replies. Only the first failure reaches the callback, and any
     * recorded failure blocks the success report.
     */
    private AtomicInteger subscriptionFailures = new AtomicInteger(0);


    /**
     * List of active calls
     */
    private List<Call> activeCallList;

    /**
     * List of session IDs that are blacklisted
     */
    private List<String> blackListCalls;

    /**
     * The receivers are created after userInfo, notificationEngine, serviceInfo and both lists are
     * assigned, so anything they read from this service inside their constructors is already set.
     */
    public CPaaSCallService(final UserInfo userInfo, NotificationEngine notificationEngine, ServiceInfo serviceInfo) {
        activeCallList = new ArrayList<>();
        blackListCalls = new ArrayList<>();
        this.userInfo = userInfo;
        this.notificationEngine = notificationEngine;
        this.serviceInfo = serviceInfo;
        callMessageReceiver = new CallMessageReceiver(this, notificationEngine);
        appMessageReceiver = new ApplicationMessageReceiver(this, notificationEngine);
        threadDispatcher = CallServiceThreadDispatcher.getInstance();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    NotificationEngine getNotificationEngine() {
        return notificationEngine;
    }

    public CallApplicationListener getCallApplicationListener() {
        return callApplicationListener;
    }

    @Override
    public void setCallApplicationListener(CallApplicationListener callApplicationListener) throws MobileException {
        // A null listener is rejected with an exception instead of being stored, because
        // CallMessageReceiver drops every notification while no listener is set.
        if (callApplicationListener == null) {
            throw new MobileException(ErrorType.NULL_POINTER_FAILURE, "Call Application Listener cannot be null");
        }
        this.callApplicationListener = callApplicationListener;
        LogManager.log(LogLevel.TRACE, TAG, "setCallApplicationInterface done");
    }

    /**
     * Posts the JSON body with the user's current access token as a bearer header. A
     * MobileException thrown by execute is turned into an ERROR_VALIDITY MobileError and passed to
     * the handler's onFail, so callers get local and REST failures through the same path.
     */
    private void sendRestPost(String url, JSONObject data, RestResponseHandler restHandler) {
        RestPostRequest postRequest = RestRequestFactory.createRestPostRequest(data, url);
        postRequest.getHeader().addHeaderItem("Authorization", "Bearer " + userInfo.getAccessToken());
        try {
            RestManager.getInstance().execute(postRequest, restHandler);
        } catch (MobileException ex) {
            MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, ex.getMessage());
            restHandler.onFail(error);
        }
    }

    /**
     * Same flow as sendRestPost, for a DELETE request with no body.
     */
    private void sendRestDelete(String url, RestResponseHandler restHandler) {
        RestDeleteRequest deleteRequest = RestRequestFactory.createRestDeleteRequest(url);
        deleteRequest.getHeader().addHeaderItem("Authorization", "Bearer " + userInfo.getAccessToken());
        try {
            RestManager.getInstance().execute(deleteRequest, restHandler);
        } catch (MobileException ex) {
            MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, ex.getMessage());
            restHandler.onFail(error);
        }
    }

    /**
     * Builds {"wrtcsNotificationSubscription": {"callbackReference": {"notifyURL": channelId},
     * "clientCorrelator": ...}}. If a JSONException or MobileException occurs, the stack trace is
     * printed and null is returned, and subscribe then passes that null on as the request body.
     */
    private JSONObject getSubscribeRequestBody(String userName, String channelId) {
        JSONObject obj = null;
        try {
            JSONObject wrtcsNotificationSubscription = new JSONObject();
            JSONObject callbackReference = new JSONObject();
            callbackReference.put("notifyURL", channelId);
            wrtcsNotificationSubscription.put("callbackReference", callbackReference);
            wrtcsNotificationSubscription.put("clientCorrelator", Globals.getClientCorrelator(userName));
            obj = new JSONObject();
            obj.put("wrtcsNotificationSubscription", wrtcsNotificationSubscription);
        } catch (JSONException | MobileException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * The work runs through ThreadManager, so the caller is not blocked. One POST is sent per
     * call: the callback gets onSuccess once, when its reply finishes with no failure recorded, or
     * onFail for the first failure.
     */
    @Override
    public void subscribe(String channelId, final ServiceSubscriptionCallback callback) {
        /*
        curl -X POST "https://Mobile_Server_FQDN/cpaas/webrtcsignaling/v1/<user>/subscriptions"
         -H  "accept: application/json" -H  "content-type: application/json"
         -H  "Authorization: Bearer <OAUTH Access Token of user>"
         -d "{\"wrtcsNotificationSubscription\": {  \"callbackReference\": {
          \"notifyURL\": \"<Notification Channel ID>\"
            },  \"clientCorrelator\": \"<opt>\"}}"
         */

        ThreadManager.getInstance().dispatch(() -> {
            // The pending count is reset to the single request sent below and the failure count
            // is cleared, so each subscribe reports its own outcome.
            subscriptionCount.set(1);
            subscriptionFailures.set(0);
            LogManager.log(LogLevel.INFO, TAG, "Subscribing to Call Service");
            String userName = userInfo.getUserName();
            // The REST base URL comes from Configuration, and the user name is placed into the
            // path unchanged.
            String url = Configuration.getInstance().getRESTUrl() + "/cpaas/webrtcsignaling/v1/" +
                    userName + "/subscriptions";
            JSONObject jsonObject = getSubscribeRequestBody(userName, channelId);
            sendRestPost(url, jsonObject, new RestResponseHandler("body", "tag") {
                    @Override
                    public void onFinish(RestResponse response) {
                        // With one request pending, onFinish moves the count from 1 to 0. Success
                        // is reported only if onFail has not also run during this subscribe.
                        if (subscriptionCount.decrementAndGet() == 0 && subscriptionFailures.get() == 0) {
                           callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(LogLevel.ERROR, TAG, "Error Type : " + error.getErrorType() + ", message : " + error.getErrorMessage());
                        // getAndIncrement returns the old value, so only the failure that moves
                        // the counter from 0 to 1 reaches the callback. Later failures are only
                        // logged. onFail does not change the pending count.
                        if (subscriptionFailures.getAndIncrement() == 0) {
                            callback.onFail(error);
                        }
                    }
                });
        });
    }

    @Override
    public void unsubscribe(ServiceUnsubscriptionCallback callback) {
    }

    @Override
    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public void rotateCameraOrientationToPosition(final ScreenOrientation orientation) {

        CallServiceThreadDispatcher.getInstance()
                .dispatchTask(new Runnable() {
                    @Override
                    public void run() {
                        // Maps the orientation's enum position to degrees, running on the
                        // call-service dispatcher. Position 0 gives 90, 1 gives 180, 2 gives 270
                        // and 3 gives 360.
                        int degree = (orientation.ordinal() + 1) * 90;
                        Utils.setManualCameraOrientation(degree);
                    }
                });
    }

    /**
     * Linear search of the active calls by session ID, returning the first match or null. A null
     * or empty ID is logged and returns null without searching.
     */
    public Call getCallBySessionId(String sessionId) {
        if (null == sessionId || sessionId.isEmpty()) {
            LogManager.log(LogLevel.WARNING, TAG, "Can't search with sessionId: " + sessionId);
            return null;
        }
        for (Call call: activeCallList ) {
            if (sessionId.equals(call.getSessionId())) {
                return call;
            }
        }
        return null;
    }

    /**
     * Same search as getCallBySessionId, but it matches the call's own ID instead of its session
     * ID.
     */
    public Call getCallById(String id) {
        if (null == id || id.isEmpty()) {
            LogManager.log(LogLevel.WARNING, TAG, "Can't search with id: " + id);
            return null;
        }
        for (Call call: activeCallList ) {
            if (id.equals(call.getId())) {
                return call;
            }
        }
        return null;
    }

    /**
     * Duplicates are detected with contains, which uses Call.equals. A call that is already
     * present is not added again and false is returned, so the list holds each call at most once
     * under that equality.
     */
    public boolean addCall(Call call) {
        if (activeCallList.contains(call)) {
            LogManager.log(LogLevel.TRACE, TAG, "Call already added to the list");
            return false;
        }
        activeCallList.add(call);
        return true;
    }

    /**
     * Removes only the first call that equals the argument and returns false if none does. Both
     * branches log call.getSessionId(), so the argument must not be null.
     */
    protected boolean removeCall(Call call) {
        if (activeCallList.remove(call)) {
            LogManager.log(LogLevel.TRACE, TAG, "Call removed from the call list : " + call.getSessionId());
            return true;
        } else {
            LogManager.log(LogLevel.TRACE, TAG, "Can not remove call from the call list as there is no call related : " + call.getSessionId());
            return false;
        }
    }

    @Override
    public List<CallInterface> getActiveCalls() {
        // The result is a read-only view backed by the live list, so calls added or removed later
        // show through it.
        return Collections.unmodifiableList(activeCallList);
    }

    /**
     * Checking first stores each session ID at most once, so the single remove in
     * removeFromBlacklist is enough to clear it.
     */
    public void addBlacklist(String sessionId) {
        if (!isBlackListed(sessionId)) {
            blackListCalls.add(sessionId);
        }
    }

    public boolean isBlackListed(String sessionId) {
        return blackListCalls.contains(sessionId);
    }

    public void removeFromBlacklist(String sessionId) {
        blackListCalls.remove(sessionId);
    }

    /**
     * Delegates with a null originator, which the four-argument overload replaces with the user's
     * own name.
     */
    @Override
    public void createOutgoingCall(String terminatorAddress, final CallApplicationListener callApplication, final OutgoingCallCreationCallback creationCallback) {
        createOutgoingCall(terminatorAddress, null, callApplication, creationCallback);
    }

    @Override
    public void createOutgoingCall(final String terminatorAddress, final String originatorAddress, final CallApplicationListener callApplication,
                                   final OutgoingCallCreationCallback creationCallback) {

        // Without a callback the outcome cannot be reported, so the request is dropped without any
        // call being created.
        if (creationCallback == null) {
            return;
        }
        final String origAddress = (null == originatorAddress) ? userInfo.getUserName() : originatorAddress;
        // Only the terminator and the listener are checked here. The originator cannot be null at
        // this point because of the default above.
        if (terminatorAddress == null || callApplication == null) {
            MobileError mobileError = new MobileError(ErrorType.NULL_POINTER_FAILURE,
                    "Orginator, terminator and callApplicationListener parameters can not be null");
            creationCallback.callCreationFailed(mobileError);
            return;
        }

        LogManager.log(LogLevel.INFO, TAG, "Creating outgoing call from : " + origAddress + " to :" + terminatorAddress);

        // The looper is captured on the calling thread before the hand-off, because
        // Looper.myLooper() on the dispatcher thread would return that thread's looper instead. It
        // is null when the caller has no looper.
        final Looper currentLooper = Looper.myLooper();

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {

                final OutgoingCall outgoingCall = new OutgoingCall(CPaaSCallService.this, origAddress, terminatorAddress, callApplication);
                outgoingCall.setCallApplicationListener(callApplication);
                outgoingCall.setCallerAddress(origAddress);
                outgoingCall.setCalleeAddress(terminatorAddress);
                outgoingCall.setVoiceEnabled(true);

                // The call joins the active list before the app is told about it, so notification
                // handlers that look it up by ID or session ID can already find it.
                addCall(outgoingCall);

                LogManager.log(LogLevel.TRACE, TAG, "Outgoing call successfully created for : {" + origAddress + "}{" + terminatorAddress + "}");
                // callCreated is posted back to the caller's looper captured above, so the
                // application receives the new call on its own thread.
                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable() {
                    @Override
                    public void run() {
                        creationCallback.callCreated(outgoingCall);
                    }
                });
            }
        });

    }

    /**
     * Joins two existing sessions into one call. Both session IDs must be non-null, otherwise the
     * callback gets NOT_ALLOWED_METHOD_FAILURE. Creation then follows the same
     * dispatcher-then-looper path as createOutgoingCall.
     */
    public void createThreeWayCall(final String firstSessionId, final String secondSessionId, final CallApplicationListener callApplication,
                                   final OutgoingCallCreationCallback creationCallback) {

        if (firstSessionId == null || secondSessionId == null) {
            MobileError mobileError = new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE,
                    "ThreeWay Call could not be created since at least two valid call ids are not provided properly");
            creationCallback.callCreationFailed(mobileError);
            return;
        }

        LogManager.log(LogLevel.INFO, TAG, "Creating three-way call. First session Id: " + firstSessionId +
                ", Second session Id: " + secondSessionId);

        // Captured on the caller's thread for the same reason as in createOutgoingCall.
        final Looper currentLooper = Looper.myLooper();

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                final ThreeWayCall threeWayCall = new ThreeWayCall(CPaaSCallService.this, firstSessionId, secondSessionId, callApplication);

                // Registered as active before callCreated runs, matching the order used for
                // outgoing calls.
                addCall(threeWayCall);

                LogManager.log(LogLevel.TRACE, TAG, "Three-way call successfully created.");

                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable() {
                    @Override
                    public void run() {
                        creationCallback.callCreated(threeWayCall);
                    }
                });
            }
        });
    }

    /**
     * Walks the read-only view of the active calls and ends each one with an ENDED state whose
     * reason is ENDED_BY_UNREGISTER, passing false as endCall's second argument, then clears the
     * list.
     */
    private void endAllCalls(){
        for(Iterator iterator = getActiveCalls().listIterator(); iterator.hasNext(); ) {
            Call call = (Call)iterator.next();
            CallState endCallState = new CallState(CallState.Type.ENDED, "Unregister cause call end", CallState.ENDED_BY_UNREGISTER);
            call.endCall(endCallState, false);
        }
        getActiveCalls().clear();
    }

    /**
     * Package-private entry point that CallMessageReceiver calls when the channel lifetime is
     * refreshed. It does nothing unless some configured ICE server accepts credential updates.
     * Otherwise it requests new TURN credentials when none are stored or the stored ones have
     * passed their refresh point, and leaves valid ones alone.
     */
    void checkTurnCredentialsExpiration() {

        if (!configHasAnyUpdatableIceServer()) {
            LogManager.log(LogLevel.ERROR, TAG, "checkTurnCredentialsExpiration: Configuration does not contain any updatable ICE Server, skipping");
            return;
        }

        LogManager.log(LogLevel.TRACE, TAG, "checkTurnCredentialsExpiration: Currently configured ICE Servers: "
                + Configuration.getInstance().getICEServers().toString());

        TurnCredentials turnCredentials = getUserInfo().getTurnCredentials();
        if (turnCredentials != null) {
            LogManager.log(LogLevel.TRACE, TAG, "checkTurnCredentialsExpiration: TURN Credentials from UserInfo " + turnCredentials.toString());
            // The period is multiplied by 1000 in isTurnCredentialsExpired, so it is treated as
            // seconds, while the expire date is compared directly with System.currentTimeMillis.
            long turnCredentialsExpirationDate = getUserInfo().getTurnCredentials().getExpireDate();
            long turnCredentialsExpiryPeriod = getUserInfo().getTurnCredentials().getTurnCredentialsExpiryPeriod();
            if (isTurnCredentialsExpired(turnCredentialsExpirationDate, turnCredentialsExpiryPeriod)) {
                LogManager.log(LogLevel.TRACE, TAG, "checkTurnCredentialsExpiration: expired, sending rest");
                getTurnCredentialsFromServer();
            } else {
                LogManager.log(LogLevel.TRACE, TAG, "checkTurnCredentialsExpiration: Credentials are still valid, not sending rest");
            }
        } else {
            LogManager.log(LogLevel.TRACE, TAG, "Credentials are null, sending REST to set it");
            getTurnCredentialsFromServer();
        }
    }

    /**
     * Returns true as soon as any configured ICE server reports canUpdateTurnCredentials. An empty
     * server list gives false.
     */
    private boolean configHasAnyUpdatableIceServer() {
        for (Iterator<ICEServers.ICEServer> iterator = Configuration.getInstance().getICEServers().getIceServers().iterator(); iterator.hasNext(); ) {
            ICEServers.ICEServer iceServer = iterator.next();
            if (iceServer.canUpdateTurnCredentials()) {
                return true;
            }
        }
        return false;
    }

    // Credentials count as expired once half of their validity period is left
    private boolean isTurnCredentialsExpired(long turnCredentialsExpirationDate, long turnCredentialsExpiryPeriod) {
        // Worked example: a period of 3600 gives 3600 * 1000 / 2 = 1,800,000 ms, so credentials
        // that expire at time T count as expired from 30 minutes before T onward. The arithmetic
        // is done in long.
        return turnCredentialsExpirationDate - (turnCredentialsExpiryPeriod * 1000L / 2L)  < System.currentTimeMillis();
    }

    /**
     * The request is asynchronous and its result arrives in the RestCallback. A reply whose body
     * holds a credentials object is parsed and stored. An empty body, an error status or a
     * transport failure is only logged, and the old credentials stay in place.
     */
    private void getTurnCredentialsFromServer() {
        RestCallback<Turn.Response> callback = new RestCallback<Turn.Response>("CallService.TurnResponse") {
            @Override
            public void onRestSuccess(retrofit2.Call<Turn.Response> call, Response<Turn.Response> response) {
                if (response.body() != null && response.body().getWrtcsTurnCredentialsResponse() != null) {
                    LogManager.log(LogLevel.TRACE, TAG, "getTurnCredentialsFromServer: onRestSuccess");
                    parseTurnCredentialsResponse(response.body().getWrtcsTurnCredentialsResponse());
                } else {
                    LogManager.log(LogLevel.ERROR, TAG, "getTurnCredentialsFromServer: onRestSuccess: body is empty");
                }
            }

            @Override
            public void onRestError(retrofit2.Call<Turn.Response> call, Response<Turn.Response> response, MobileError mobileError) {
                LogManager.log(LogLevel.ERROR, TAG, mobileError.getErrorMessage());
            }

            @Override
            public void onFail(retrofit2.Call<Turn.Response> call, Throwable t, MobileError mobileError) {
                LogManager.log(LogLevel.ERROR, TAG, mobileError.getErrorMessage());
            }
        };

        CallRestAdapter.sendTurnRequest(getUserInfo(), callback);
    }

    /**
     * Builds TurnCredentials from username, password and expires, and stores them on UserInfo so
     * the next expiration check sees them. It then pushes them to every active call so that
     * running calls use the new values.
     */
    private void parseTurnCredentialsResponse(WrtcsTurnCredentialsResponse wrtcsTurnCredentialsResponse) {
        if (wrtcsTurnCredentialsResponse != null) {
            LogManager.log(LogLevel.TRACE, TAG, "parseTurnCredentialsResponse: " + wrtcsTurnCredentialsResponse.toString());

            TurnCredentials turnCredentials = new TurnCredentials(wrtcsTurnCredentialsResponse.getUsername(),
                    wrtcsTurnCredentialsResponse.getPassword(), wrtcsTurnCredentialsResponse.getExpires());
            this.getUserInfo().setTurnCredentials(turnCredentials);
            setTurnCredentialsToActiveCalls(turnCredentials);
        } else {
            LogManager.log(LogLevel.ERROR, TAG, "parseTurnCredentialsResponse: response is null, not setting it");
        }
    }

    /**
     * Iterates the live active list and uses each getWebRTCCall() result directly, so every call
     * in the list must already have its WebRTC call.
     */
    private void setTurnCredentialsToActiveCalls(TurnCredentials turnCredentials) {
        for (Call call : activeCallList) {
            call.getWebRTCCall().setTurnCredentials(turnCredentials);
        }
    }
}
