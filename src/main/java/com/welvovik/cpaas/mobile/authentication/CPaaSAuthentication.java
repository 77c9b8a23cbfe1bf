/*
 * Connects a mobile client to a notification channel and tears it down again. Every connect path
 * first reads the user's identity from the id token into the shared UserInfo, then either reuses a
 * still-live channel described by a channelInfo string or POSTs a request for a new one. On a new
 * channel, the reply is parsed into UserInfo and Configuration, the NotificationEngine is started
 * and every configured Service is subscribed to the channel id before success is reported.
 * Disconnect sends a DELETE to the stored resource URL and stops the engine whatever the outcome,
 * while connection-state and channel-info changes go to an optional listener.
 */
package com.welvovik.cpaas.mobile.authentication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvovik.cpaas.mobile.authentication.api.Authentication;
import com.welvovik.cpaas.mobile.authentication.api.AuthenticationListener;
import com.welvovik.cpaas.mobile.authentication.api.ConnectionCallback;
import com.welvovik.cpaas.mobile.authentication.api.ConnectionState;
import com.welvovik.cpaas.mobile.authentication.api.DisconnectionCallback;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.rest.RestDeleteRequest;
import com.welvovik.cpaas.mobile.rest.RestManager;
import com.welvovik.cpaas.mobile.rest.RestPostRequest;
import com.welvovik.cpaas.mobile.rest.RestRequestFactory;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceSubscriptionCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides implementation for {@link Authentication} interface. This implementation
 * allows application to connect and disconnect using CPaaS notification service.
 * During connection the id token is parsed into user information and then subscription for
 * web-socket notification channel is performed.
 * In case of connecting to an existing channel that need to be provided by the application,
 * {@link CPaaSAuthentication#connect} API is called providing information about the channel.
 */
public class CPaaSAuthentication implements Authentication {

    private static final String TAG = "Authentication";
    /**
     * Encoded lifetime and channel URL built from the latest new-channel response; it is passed to
     * the connect callback and later decoded again to get the channel id for service
     * subscriptions. It is null when that response could not be parsed.
     */
    private String channelInfo;
    private final UserInfo userInfo;
    /**
     * Services that are subscribed to the channel each time a new channel is created.
     */
    private List<Service> services;
    /**
     * Subscriptions still outstanding in the current round; it is reset at the start of each round
     * and decremented only on success.
     */
    private AtomicInteger serviceSubscriptionCount = new AtomicInteger(0);
    /**
     * Failures seen in the current round; only the first one is reported to the caller.
     */
    private AtomicInteger serviceSubscriptionFailures = new AtomicInteger(0);
    private final NotificationEngine notificationEngine;
    private AuthenticationListener listener;
    /**
     * Starts as DISCONNECTED and changes only through setConnectionState.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private AuthenticationMessageReceiver messageReceiver;


    public CPaaSAuthentication(UserInfo userInfo,
                               NotificationEngine notificationEngine,
                               List<Service> services) {
        this.userInfo = userInfo;
        this.notificationEngine = notificationEngine;
        this.services = services;
        messageReceiver = new AuthenticationMessageReceiver(this, notificationEngine);
    }

    /**
     * Requests a new channel. The handler is built before the request so that a bad id token and a
     * failed REST call both reach the caller through the same onFail, which also logs the error.
     */
    @Override
    public void connect(final String idToken, int requestedChannelLifetime,
                        final ConnectionCallback callback)
                        throws MobileException {

        RestResponseHandler restResponseHandler = new RestResponseHandler("notificationChannel",
                                                                          "ConnectResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                // Parse response here.
                channelInfo = parseWSSubscriptionResponse(response.getResponseBody());

                // Start monitoring notifications before subscribing to services.
                notificationEngine.start();

                subscribeToServices(callback);
            }

            @Override
            public void onFail(MobileError error) {
                callback.onFail(error);
                LogManager.log(LogLevel.ERROR, TAG, "Error Type : "+error.getErrorType()+", message : "+error.getErrorMessage()) ;
            }
        };

        // parseIdToken has to come first because it sets the user name used in the request URL and
        // body. The access token is whatever an earlier setToken stored.
        try {
            // first parse id token
            parseIdToken(idToken);
            // Get accessToken and userName.
            final String accessToken = userInfo.getAccessToken();
            final String userName = userInfo.getUserName();

            RestPostRequest request = createWSSubscriptionRequest(userName, accessToken, requestedChannelLifetime);
            RestManager.getInstance().execute(request, restResponseHandler);
        } catch (JSONException e) {
            // A malformed token or request body is turned into an ERROR_VALIDITY error. It is
            // handed to the handler's onFail, so the caller hears about it exactly as it would a
            // network failure.
            MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, e.getMessage());
            restResponseHandler.onFail(error);
        }

    }


    @Override
    public void connect(final String idToken, final String accessToken, int requestedChannelLifetime,
                        final ConnectionCallback callback)
                                                            throws MobileException {
        // The token is stored in UserInfo because the delegated connect reads it from there for
        // the Authorization header.
        this.setToken(accessToken);
        connect(idToken, requestedChannelLifetime, callback);
    }

    /**
     * This API first checks if it can connect to the existing channel given by the channel information.
     * If the channel has not ended yet, its channel url is used, the channel lifetime is stored,
     * notifications are started and the callback succeeds with the passed channel information,
     * otherwise a new channel is requested.
     * @param idToken the token being passed
     * @param requestedChannelLifetime the requested channel lifetime
     * @param channelInfo   the channel information used to connect to CPaaS Push notification channel
     * @param callback  the response callback for the application
     * @throws MobileException
     *
     */
    @Override
    public void connect(final String idToken,int requestedChannelLifetime,
                        final String channelInfo, final ConnectionCallback callback)
            throws MobileException {

        // If channelInfo cannot be parsed or its end time has passed, this falls back to
        // requesting a new channel. The reuse path subscribes no services and leaves the
        // channelInfo field as it was.
        if(canConnectToExistingChannel(channelInfo)) {
            try {
                parseIdToken(idToken);
            } catch (JSONException e) {
                callback.onFail(new MobileError(ErrorType.ERROR_VALIDITY, e.getMessage()));
                return;
            }
            // The requested lifetime is stored as-is; nothing here reads a lifetime from the
            // reused channelInfo.
            Configuration.getInstance().setChannelLifetime(requestedChannelLifetime);
            notificationEngine.start();
            callback.onSuccess(channelInfo);

        }
        else {
            connect(idToken, requestedChannelLifetime,callback);
        }
    }

    @Override
    public void connect(final String idToken, final String accessToken, int requestedChannelLifetime,
                        final String channelInfo, final ConnectionCallback callback)
            throws MobileException {
        // As in the other token overload, the token has to be in UserInfo before the delegated
        // connect runs.
        setToken(accessToken);
        connect(idToken, requestedChannelLifetime, channelInfo, callback);
    }

    /**
     * The DELETE targets the resource URL stored at connect time. That value comes from
     * resourceURL on a new channel, or from the channel URL on the reuse path.
     */
    @Override
    public void disconnect(final DisconnectionCallback callback) throws MobileException {
        RestResponseHandler restResponseHandler = new RestResponseHandler("notificationChannel",
                                                                          "DisconnectResponseHandler") {

            @Override
            public void onFinish(RestResponse response) {
                // The engine is stopped on both success and failure, so local notification
                // handling ends even when the server rejects the request.
                notificationEngine.stop();
                callback.onSuccess();
            }

            @Override
            public void onFail(MobileError error) {
                notificationEngine.stop();
                callback.onFail(error);
                LogManager.log(LogLevel.ERROR, TAG, "Error Type : "+error.getErrorType()+", message : "+error.getErrorMessage()) ;
            }
        };

        RestDeleteRequest request = createWSUnsubscriptionRequest(userInfo.getUserName(),
                                                                  userInfo.getAccessToken());
        RestManager.getInstance().execute(request, restResponseHandler);
    }

    @Override
    public void setAuthenticationListener(AuthenticationListener listener) {
        this.listener = listener;
    }

    @Override
    public void setToken(String token) {
        userInfo.setAccessToken(token);
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Package-private. The listener, if one is set, is called synchronously on the caller's thread
     * after the field changes.
     */
    void setConnectionState(ConnectionState newConnectionState) {
        connectionState = newConnectionState;
        informConnectionStateChange(newConnectionState);
    }


    private RestPostRequest createWSSubscriptionRequest(final String userName,
                                                        final String accessToken,
                                                        int requestedChannelLifetime)
                                                        throws MobileException, JSONException {

        // With userName "alice", the URL is the configured REST base followed by
        // "/cpaas/notificationchannel/v1/alice/channels". The body comes from the helper using the
        // user name and requested lifetime.
        RestPostRequest restPostRequest = RestRequestFactory.createRestPostRequest(
            AuthenticationHelper.getWSSubscriptionRequestBody(userName, requestedChannelLifetime),
            Configuration.getInstance().getRESTUrl()
            +"/cpaas/notificationchannel/v1/" + userName + "/channels");
        restPostRequest.getHeader().addHeaderItem("Authorization", "Bearer " + accessToken);
        return restPostRequest;
    }

    /**
     * Expects an object whose notificationChannel member holds channelLifetime, resourceURL,
     * callbackURL and channelData.channelURL. Any missing member throws, and the exception is
     * logged and null returned.
     */
    private String parseWSSubscriptionResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            json = json.getJSONObject("notificationChannel");

            int channelLifetime = json.getInt("channelLifetime");
            String resourceURL = json.getString("resourceURL");
            // get channelURL from channelData obj
            JSONObject channelData = json.getJSONObject("channelData");
            String channelURL = channelData.getString("channelURL");

            // callbackURL is read only after the lifetime is saved. If it is absent, Configuration
            // already holds the new lifetime while UserInfo is left unchanged.
            Configuration.getInstance().setChannelLifetime(channelLifetime);
            //For WebSocket client mode, the callbackURL plays the part of the "channelid"
            userInfo.setWebSocketChannelID(json.getString("callbackURL"));
            userInfo.setWebSocketChannelUrl(channelURL);
            userInfo.setAuthResourceURL(resourceURL);


            return AuthenticationHelper.getEncodedChannelInfoString(channelLifetime, channelURL);
        } catch (JSONException e) {
            LogManager.log(LogLevel.ERROR, TAG, "JSON parsing error", e);
        }
        return null;
    }

    /**
     * Channel URL and end time are decoded from channelInfo by the helper, and the end time string
     * is parsed by the Date(String) constructor. Any parse error counts as "cannot reuse".
     */
    private boolean canConnectToExistingChannel(String channelInfo) {
        try {
            String channelURL = AuthenticationHelper.getChannelUrlFromChannelInfo(channelInfo);
            String endTime = AuthenticationHelper.getEndTimeFromChannelInfo(channelInfo);
            Date date = new Date(endTime);
            if(date.before(new Date())) //Connection ended
                return false;

            // The url and the channel's resource URL (the url without its last segment) are stored
            // only when the channel is still live. On false, userInfo is left untouched.
            userInfo.setWebSocketChannelUrl(channelURL);
            // For example, a channel URL of "x/y/ch1" gives the resource URL "x/y".
            userInfo.setAuthResourceURL(channelURL.substring(0, channelURL.lastIndexOf('/')));
            return true;

        } catch (JSONException e) {
            LogManager.log(LogLevel.ERROR, TAG, "Cannot parse channelInfo object", e);
        }
        return false;

    }

    /**
     * The URL is the REST base followed by the stored auth resource URL, and the bearer header has
     * the same form as in the subscription request.
     */
    private RestDeleteRequest createWSUnsubscriptionRequest(String userName, String accessToken) {
        RestDeleteRequest restDeleteRequest = RestRequestFactory.createRestDeleteRequest(
        Configuration.getInstance().getRESTUrl()
        + userInfo.getAuthResourceURL());
        restDeleteRequest.getHeader().addHeaderItem("Authorization", "Bearer " + accessToken);
        return restDeleteRequest;
    }

    private void informConnectionStateChange(ConnectionState newState) {
        if(listener != null) {
            listener.connectionStatusChanged(newState);
        }
    }

    private void informChannelInfoChange(String channelInfo) {
        if(listener != null) {
            listener.onChannelInfoChanged(channelInfo);
        }
    }

    /**
     * Rebuilds channel info from the current Configuration lifetime and UserInfo channel URL and
     * passes it to the listener. If encoding fails, the stack trace is printed and the listener is
     * not called.
     */
    public void setNewChannelInfo() {

        int lifetime = Configuration.getInstance().getChannelLifetime();
        String channelUrl = userInfo.getWebSocketChannelUrl();

        LogManager.log(LogLevel.INFO, TAG, "handleNotification: lifetime " + lifetime + " channelUrl " + channelUrl);
        try {
            String channelInfoString = AuthenticationHelper.getEncodedChannelInfoString(lifetime, channelUrl);
            informChannelInfoChange(channelInfoString);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    private void subscribeToServices(final ConnectionCallback callback) {
        // When UserInfo holds no websocket channel id, success is reported at once and no service
        // is subscribed.
        if(userInfo.getWebSocketChannelID() != null) {
            // The count is the number of services, and every subscription must report back before
            // success. With an empty list nothing decrements it, so success is reported at once.
            serviceSubscriptionCount.set(services.size());
            serviceSubscriptionFailures.set(0);
            if(services.isEmpty()) {
                callback.onSuccess(channelInfo);
                return;
            }
            // One callback is shared by every service. With three services, the count goes 3, 2,
            // 1, 0, and only the third success reports onSuccess, provided no failure came first.
            // A failure does not decrement the count, so after any failure success is never
            // reported.
            ServiceSubscriptionCallback subscriptionCallback = new ServiceSubscriptionCallback() {
                @Override
                public void onSuccess() {
                    if(serviceSubscriptionCount.decrementAndGet() == 0 && serviceSubscriptionFailures.get() == 0) {
                        callback.onSuccess(channelInfo);
                    }
                }

                @Override
                public void onFail(MobileError error) {
                    // getAndIncrement returns the old value, so only the first failure reaches the
                    // caller and later ones are swallowed.
                    if(serviceSubscriptionFailures.getAndIncrement() == 0) {
                        callback.onFail(error);
                    }
                }
            };


            String channelID;
            try {
                // The channel id is taken from the encoded channelInfo string, not from the
                // UserInfo channel id checked above.
                channelID = AuthenticationHelper.getChannelIdFromChannelInfo(channelInfo);
            } catch (JSONException e) {
                LogManager.log(LogLevel.ERROR, TAG, "Did not subscribe for websocket notifications. JSON parsing error for channelInfo=" + channelInfo, e);
                callback.onFail(new MobileError(ErrorType.ERROR_VALIDITY, e.getMessage()));
                return;
            }

            for (Service service : services) {
                service.subscribe(channelID, subscriptionCallback);
            }
        } else {
            callback.onSuccess(channelInfo);
        }
    }

    private void parseIdToken(String idToken) throws JSONException {

        try {

            // An id token starting with "acr" becomes the user name verbatim, and no claims are
            // read from it.
            if(idToken.startsWith("acr")) {
                // in acr case we use idToken as userName and no service token sholud be provided
                userInfo.setUserName(idToken);
                //can stop here for acr.
            }
            else {
                // Other tokens are decoded by the helper into a JSON string. getString throws if
                // preferred_username, given_name, services-identity or sms-did-list is missing,
                // which aborts the parse part-way with earlier fields already stored.
                String idTokenString = AuthenticationHelper.decodeIdToken(idToken);
                List<String> smsDIDList = new ArrayList<String>();
                // A token that cannot be decoded, or lacks a claim, throws a JSONException, which
                // fails the connection.
                if(idTokenString == null) {
                    throw new JSONException("Cannot decode the id token");
                } else {
                    JSONObject json = new JSONObject(idTokenString);
                    String prefered_username = json.getString("preferred_username");
                    LogManager.log(LogLevel.TRACE, TAG, "preferred_username is parsed = " + prefered_username);
                    userInfo.setUserName(prefered_username);

                    String given_name = json.getString("given_name");
                    LogManager.log(LogLevel.TRACE, TAG, "given_name is parsed = " + given_name);
                    userInfo.setGivenName(given_name);

                    String services_identity = json.getString("services-identity");
                    LogManager.log(LogLevel.TRACE, TAG, "services-identity is parsed = " + services_identity);
                    userInfo.setServicesIdentity(services_identity);


                    // The claim is first read as a JSON array of strings through Gson, so
                    // "[\"a\",\"b\"]" yields [a, b]. If Gson throws, for example on a plain "a",
                    // the raw string is stored as the list's single entry.
                    String sms_did_list = json.getString("sms-did-list");
                    try{
                        if(sms_did_list != null){
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<String>>(){}.getType();
                            smsDIDList = gson.fromJson(sms_did_list, type);
                        }
                    }catch (Exception e){
                        smsDIDList.add(sms_did_list);
                    }
                    LogManager.log(LogLevel.TRACE, TAG, "sms-did-list is parsed = " + sms_did_list);
                    userInfo.setSmsDIDList(smsDIDList);
                }

            }

        } catch (JSONException e) {
            // The exception is rethrown so callers can report ERROR_VALIDITY to the connect
            // callback.
            e.printStackTrace();
            throw e;
        }
    }

}
