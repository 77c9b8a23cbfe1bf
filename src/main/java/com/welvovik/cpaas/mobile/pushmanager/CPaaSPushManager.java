package com.welvovik.cpaas.mobile.pushmanager;

import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.pushmanager.api.PushInjectionCallback;
import com.welvovik.cpaas.mobile.pushmanager.api.PushManager;
import com.welvovik.cpaas.mobile.pushmanager.api.PushSubscriptionCallback;
import com.welvovik.cpaas.mobile.pushmanager.api.PushUnsubscriptionCallback;
import com.welvovik.cpaas.mobile.rest.RestDeleteRequest;
import com.welvovik.cpaas.mobile.rest.RestGetRequest;
import com.welvovik.cpaas.mobile.rest.RestManager;
import com.welvovik.cpaas.mobile.rest.RestPostRequest;
import com.welvovik.cpaas.mobile.rest.RestRequestFactory;
import com.welvovik.cpaas.mobile.rest.RestRequestHttpParameters;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceSubscriptionCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push manager that registers an FCM notification channel with the server, subscribes each service
 * that needs push, and passes injected push events to the notification engine.
 */
public class CPaaSPushManager implements PushManager {

    private static final String TAG = "CPaaSPushManager";

    private final UserInfo userInfo;
    private final NotificationEngine notificationEngine;
    private List<Service> services;

    /**
     * Services still to answer in the current subscribeToServices round; the terminal callback
     * fires when this reaches zero.
     */
    private AtomicInteger serviceSubscriptionCount = new AtomicInteger(0);
    /**
     * Failures seen in the current round; only the first one is reported to the caller.
     */
    private AtomicInteger serviceSubscriptionFailures = new AtomicInteger(0);

    private final PushThreadDispatcher threadDispatcher;

    /**
     * Constructor of {@link CPaaSPushManager}
     *
     * @param userInfo                  {@link UserInfo} :
     *                                  info of the current user
     * @param notificationEngine        {@link NotificationEngine}
     *                                  the engine that processes incoming push messages
     * @param services                  {@link List< Service >}
     *                                  the services to subscribe for push
     */
    public CPaaSPushManager(UserInfo userInfo, NotificationEngine notificationEngine, List<Service> services) {
        this.userInfo = userInfo;
        this.notificationEngine = notificationEngine;
        this.services = services;

        threadDispatcher = PushThreadDispatcher.getInstance();
    }

    /**
     * Subscribes to the push notification channel, then subscribes each service that needs push
     *
     * @param packageName   : app package name
     * @param deviceToken   : FCM generated device token
     * @param callback      : PushSubscriptionCallback containing the result of the subscription
     */
    @Override
    public void subscribe(final String packageName, final String deviceToken, final PushSubscriptionCallback callback) throws MobileException {

        RestResponseHandler restResponseHandler = new RestResponseHandler("notificationChannel", "PushSubscribeResponseHandler") {

            @Override
            public void onFinish(RestResponse response) {

                // A null URL here means the body could not be parsed; it is reported as a failure.
                String callbackUrl = parsePushSubscriptionResponse(response.getResponseBody());

                if (callbackUrl == null) {
                    onFail(new MobileError(ErrorType.ERROR_VALIDITY, "Push subscription response could not be parsed"));
                    return;
                }

                subscribeToServices(callback, callbackUrl);
            }

            @Override
            public void onFail(MobileError error) {
                // The callback runs before the log line, so a throwing callback skips the log.
                callback.onFail(error);

                LogManager.log(LogLevel.ERROR, TAG, "Error Type : " + error.getErrorType() + ", message : " + error.getErrorMessage());
            }
        };

        try {
            // Stored so refreshDeviceToken can subscribe again without the caller giving the
            // package name.
            Configuration.getInstance().setPackageName(packageName);

            RestPostRequest request = createPushSubscriptionRequest(packageName, deviceToken);
            RestManager.getInstance().execute(request, restResponseHandler);

        } catch (JSONException e) {

            MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, e.getMessage());
            // Errors raised while building the request go through the same fail path as server
            // errors.
            restResponseHandler.onFail(error);

        }
    }

    /**
     * Unsubscribes from the push notification channel
     *
     * @param callback :  PushUnsubscriptionCallback containing the result of the unsubscription
     */
    @Override
    public void unsubscribe(final PushUnsubscriptionCallback callback) throws MobileException {

        RestResponseHandler restResponseHandler = new RestResponseHandler("notificationChannel", "pushUnsubscriptionResponseHandler") {

            @Override
            public void onFinish(RestResponse response) {
                // The response body is ignored; any successful delete counts as unsubscribed.
                callback.onSuccess();
            }

            @Override
            public void onFail(MobileError error) {
                callback.onFail(error);

                LogManager.log(LogLevel.ERROR, TAG, "Error Type : " + error.getErrorType() + ", message : " + error.getErrorMessage());
            }
        };

        // The URL comes from the resource URL saved by a successful subscribe.
        RestDeleteRequest request = createPushUnsubscriptionRequest();
        RestManager.getInstance().execute(request, restResponseHandler);
    }

    /**
     * Hands a push message received by the app to the SDK.
     * The "event" entry of the message is passed to the notification engine on the push thread.
     *
     * @param pushMessage {@link Map} the push message as retrieved from FCM service
     * @param callback    the push injection result callback (success or failure)
     */
    @Override
    public synchronized void injectPushMessage(Map<String, String> pushMessage, PushInjectionCallback callback) {

        // Only the "event" entry is used; if it is absent, null is passed on to the engine.
        String pushEventMessage = pushMessage.get("event");

        LogManager.log(LogLevel.INFO,TAG, "Injected push message : " + pushEventMessage);

        // Processing runs on the shared push thread, so callbacks arrive on that thread and not on
        // the caller's.
        threadDispatcher.dispatchTask(() -> notificationEngine.onMessageReceived(
                pushEventMessage,
                new NotificationProcessCallback() {

                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(MobileError error) {
                        callback.onFail(error);
                    }
                }));
    }

    /**
     * This function will first unsubscribe from push service. Once unsubscribed, subscribe again using the new deviceToken.
     *
     * @param deviceToken : FCM generated device token
     * @param callback    : {@link PushSubscriptionCallback}
     */
    @Override
    public void refreshDeviceToken(final String deviceToken, final PushSubscriptionCallback callback) {

        try {
            // Subscribe runs only after the old channel is removed. If unsubscribe fails, the new
            // token is never registered.
            unsubscribe(new PushUnsubscriptionCallback() {

                @Override
                public void onSuccess() {
                    try {
                        // Uses the package name stored by the last subscribe call.
                        subscribe(Configuration.getInstance().getPackageName(), deviceToken, new PushSubscriptionCallback() {

                            @Override
                            public void onSuccess(String callbackUrl) {
                                callback.onSuccess(callbackUrl);
                            }

                            @Override
                            public void onFail(MobileError error) {
                                callback.onFail(error);
                            }
                        });

                    } catch (MobileException e) {
                        // This exception is only printed, and the caller's callback is never
                        // called.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(MobileError error) {
                    callback.onFail(error);
                }
            });

        } catch (MobileException e) {
            // This exception is only printed, and the caller's callback is never called.
            e.printStackTrace();
        }
    }

    /**
     * This function can be used to check if the application is push subscribed.
     * This will return the callback url parameter available, for push subscription related functions
     *
     * @param callback : {@link PushSubscriptionCallback}
     */
    @Override
    public void checkPushSubscription(final PushSubscriptionCallback callback) {

        // RestResponseHandler
        RestResponseHandler restResponseHandler = new RestResponseHandler("notificationChannel", "PushSubscribeCheckResponseHandler") {

            @Override
            public void onFinish(RestResponse response) {

                String callbackURL = parsePushSubscriptionCheckResponse(response.getResponseBody());

                // A null URL covers both a body that could not be parsed and a list with no
                // omapush channel, and both are reported as not subscribed.
                if (callbackURL != null) {
                    callback.onSuccess(callbackURL);
                } else {
                    MobileError mobileError = new MobileError(ErrorType.ERROR_NO_PUSH_SUBSCRIPTION, "Not Subscribed to Push Service");
                    callback.onFail(mobileError);
                }
            }

            @Override
            public void onFail(MobileError error) {
                callback.onFail(error);

                LogManager.log(LogLevel.ERROR, TAG, "Error Type : " + error.getErrorType() + ", message : " + error.getErrorMessage());
            }
        };

        try {
            // Create a request
            RestGetRequest request = createPushSubscriptionCheckRequest();

            // Execute request
            RestManager.getInstance().execute(request, restResponseHandler);

        } catch (JSONException e) {

            MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, e.getMessage());
            restResponseHandler.onFail(error);

        } catch (MobileException e) {

            MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, e.getMessage());
            restResponseHandler.onFail(error);
        }
    }

    //region Push Subscription Creation

    /**
     * Create the subscribe request to the notification service
     * The creation is done using a fixed URL and a {@link JSONObject} that contains several parts.
     * The parts are:
     * 1. Channel data - contains the app id, the FCM device token and the provider
     * 2. Channel type - 'OMAPush'
     * 3. Client Correlator
     *
     * @param packageName   : app package name
     * @param deviceToken   : FCM generated device token
     * @return RestPostRequest : Rest Post request with body inside (JSONObject)
     * @throws MobileException
     * @throws JSONException
     */
    private RestPostRequest createPushSubscriptionRequest(String packageName, String deviceToken) throws MobileException, JSONException {
        // The same user gives the same correlator that the check request later sends as a query
        // filter.
        String clientCorrelator = Globals.getClientCorrelator(userInfo.getUserName());

        JSONObject innerDataJson = new JSONObject();

        innerDataJson.put("appId", packageName);
        innerDataJson.put("x-deviceToken", deviceToken);
        innerDataJson.put("x-provider", "fcm");

        JSONObject innerJson = new JSONObject();
        innerJson.put("channelData", innerDataJson);
        innerJson.put("channelType", "OMAPush");
        innerJson.put("clientCorrelator", clientCorrelator);

        JSONObject requestBody = new JSONObject();
        requestBody.put("notificationChannel", innerJson);

        // The user name goes into the path as given, with no encoding.
        RestPostRequest restPostRequest = RestRequestFactory.createRestPostRequest(requestBody, Configuration.getInstance().getRESTUrl() + "/cpaas/notificationchannel/v1/" + userInfo.getUserName() + "/channels");
        restPostRequest.getHeader().addHeaderItem("Authorization", "Bearer " + userInfo.getAccessToken());

        LogManager.log(LogLevel.INFO, TAG, "push subscription request body : " + restPostRequest.getBody());

        return restPostRequest;
    }

    /**
     * Creates the push subscription check request
     *
     * @return RestGetRequest
     * @throws MobileException
     * @throws JSONException
     */
    private RestGetRequest createPushSubscriptionCheckRequest() throws MobileException, JSONException {
        // Must match the correlator sent at subscribe time so the server can find this client's
        // channel.
        String clientCorrelator = Globals.getClientCorrelator(userInfo.getUserName());

        RestRequestHttpParameters httpParameters = RestRequestFactory.createRestRequestHttpParameters();

        RestGetRequest restGetRequest = RestRequestFactory.createRestGetRequest(httpParameters, Configuration.getInstance().getRESTUrl() + "/cpaas/notificationchannel/v1/" + userInfo.getUserName() + "/channels?clientCorrelator=" + clientCorrelator);
        restGetRequest.getHeader().addHeaderItem("Authorization", "Bearer " + userInfo.getAccessToken());

        LogManager.log(LogLevel.INFO, TAG, "check push subscribe request body : " + restGetRequest.getURL());

        return restGetRequest;
    }


    /**
     * Parse the response from the push subscription request and extract the callback url from the response.
     * The resource URL of the channel is stored in the user info.
     *
     * @param responseBody : string of the response body
     * @return response callback Url - {@link String}, or null if the response can't be parsed
     */
    private String parsePushSubscriptionResponse(String responseBody) {

        try {
            // Get the response as JSON object
            JSONObject json = new JSONObject(responseBody);

            // get the item that contains the actual response for event
            json = json.getJSONObject("notificationChannel");

            // Throws if either key is missing. The resource URL is then left unchanged and null is
            // returned.
            String callbackURL = json.getString("callbackURL");

            // This URL is later used for unsubscribe and as the sign that a service subscription
            // is needed.
            userInfo.setPushResourceURL(json.getString("resourceURL"));

            return callbackURL;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parse the response from the push subscription check request and extract the callback url of the first omapush channel.
     *
     * @param responseBody : string of the response body
     * @return response callback Url - {@link String}, or null if there is none
     */
    private String parsePushSubscriptionCheckResponse(String responseBody) {

        try {
            // Get the response as JSON object
            JSONObject json = new JSONObject(responseBody);

            // get the item that contains the actual response for event
            json = json.getJSONObject("notificationChannelList");

            JSONArray jsonList = json.getJSONArray("notificationChannel");

            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject innerJson = jsonList.getJSONObject(i);

                // The compare is case-sensitive and the value is lowercase, unlike the "OMAPush"
                // type sent at subscribe. Only the first match is returned.
                if (innerJson.getString("channelType").equals("omapush")) {
                    return innerJson.getString("callbackURL");
                }
            }

            return null;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    //region Push Unsubscribe
    private RestDeleteRequest createPushUnsubscriptionRequest() {

        // The resource URL is added to the REST base, so it must be a path. If it is null, the
        // text "null" becomes part of the URL.
        RestDeleteRequest restDeleteRequest = RestRequestFactory.createRestDeleteRequest(Configuration.getInstance().getRESTUrl() + userInfo.getPushResourceURL());
        restDeleteRequest.getHeader().addHeaderItem("Authorization", "Bearer " + userInfo.getAccessToken());

        LogManager.log(LogLevel.INFO, TAG, "unsubscribe request body : " + restDeleteRequest.getURL());

        return restDeleteRequest;
    }
    //endregion

    /**
     * Helper function to handle the push subscription in all relevant services
     * If any one fails, the result is a failure
     *
     * @param callback     : {@link PushSubscriptionCallback}
     * @param callbackUrl  : Callback url that push service uses to send notifications
     */
    private void subscribeToServices(final PushSubscriptionCallback callback, final String callbackUrl) {

        // Services are subscribed only when a channel resource URL is stored. Otherwise the caller
        // succeeds at once without touching any service.
        if (userInfo.getPushResourceURL() != null) {
            // Get the number of service that need to be done
            serviceSubscriptionCount.set(services.size());
            serviceSubscriptionFailures.set(0);
            // With an empty list no service would report back, so success is reported at once.
            if (services.isEmpty()) {
                callback.onSuccess(callbackUrl);
                return;
            }

            // Callback shared by all service subscriptions
            ServiceSubscriptionCallback subscriptionCallback = new ServiceSubscriptionCallback() {

                @Override
                public void onSuccess() {
                    // A failed service never decrements the count, so after any failure the
                    // success path can never reach zero.
                    if (serviceSubscriptionCount.decrementAndGet() == 0) {
                        if (serviceSubscriptionFailures.get() == 0) {
                            callback.onSuccess(callbackUrl);
                        }
                    }
                }

                @Override
                public void onFail(MobileError error) {
                    // getAndIncrement lets only the first failure reach the caller, even if
                    // several arrive at the same time.
                    if (serviceSubscriptionFailures.getAndIncrement() == 0) {
                        callback.onFail(error);
                    }
                }
            };

            for (Service service : services) {
                if (service.getServiceInfo().isPushSubscriptionNeeded()) {
                    service.subscribe(callbackUrl, subscriptionCallback);
                }
                else
                {
                    // A service that needs no push still counts as done. With only such services,
                    // the caller succeeds inside this loop.
                    if (serviceSubscriptionCount.decrementAndGet() == 0) {
                        if (serviceSubscriptionFailures.get() == 0) {
                            callback.onSuccess(callbackUrl);
                        }
                    }
                }
            }

        } else {
            // Reached when no channel resource URL is stored; the caller succeeds at once.
            callback.onSuccess(callbackUrl);
        }
    }
}
