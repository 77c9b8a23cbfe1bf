/*
 * Manages presence for the signed-in user. Each request method reads the user name and access
 * token from UserInfo, gets a Retrofit client from RestManager, sends the call and returns at
 * once. Presence lists, presentities, list subscriptions and ad hoc status queries go through
 * PresenceWatchingEndpoints. Presence sources go through PresencePublishEndpoints. Results arrive
 * later through the caller's callback: onSuccess receives the unwrapped model object, and onFail
 * receives a MobileError of ERROR_UNKNOWN with a status or exception message. Incoming presence
 * and presence-list notifications are turned into model objects and handed to the PresenceListener
 * that was set most recently.
 */
package com.welvovik.cpaas.mobile.presence;

import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.presence.api.AddPresentityToListCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchAllPresenceListsCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchAllPresenceSourcesCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchPresenceListCallback;
import com.welvovik.cpaas.mobile.presence.api.FetchPresenceSourceCallback;
import com.welvovik.cpaas.mobile.presence.api.PresenceCallback;
import com.welvovik.cpaas.mobile.presence.api.PresenceList;
import com.welvovik.cpaas.mobile.presence.api.PresenceListener;
import com.welvovik.cpaas.mobile.presence.api.PresenceService;
import com.welvovik.cpaas.mobile.presence.model.PresenceListCollection;
import com.welvovik.cpaas.mobile.presence.model.PresenceListNotification;
import com.welvovik.cpaas.mobile.presence.model.PresenceNotification;
import com.welvovik.cpaas.mobile.presence.model.PresenceSource;
import com.welvovik.cpaas.mobile.presence.model.PresenceSourceList;
import com.welvovik.cpaas.mobile.presence.model.rest.AddPresentityToListRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.AddPresentityToListResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.AdhocPresenceListRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.CreatePresenceListRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.CreatePresenceSourceRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchAllPresenceListsResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchAllPresenceSourcesResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchPresenceListResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchPresenceSourceResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchPresentityStatusResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.PresenceListSubscriptionRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.PresenceListSubscriptionResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.UpdatePresenceSourceRequest;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestManager;
import com.welvovik.cpaas.mobile.utilities.services.PresenceEnums;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceInfo;
import com.welvovik.cpaas.mobile.utilities.services.ServiceSubscriptionCallback;
import com.welvovik.cpaas.mobile.utilities.services.ServiceUnsubscriptionCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenceServiceImpl implements PresenceService, Service {

    /**
     * Log tag used by every LogManager call in this class; it is protected and not final, so a
     * subclass can replace it.
     */
    protected String TAG = "PresenceServiceImpl";

    /**
     * Read again on each request for the current user name and token, so later changes in UserInfo
     * affect every following call.
     */
    private final UserInfo userInfo;
    private final NotificationEngine notificationEngine;
    /**
     * Returned unchanged by getServiceInfo; protected so subclasses can read or replace it.
     */
    protected ServiceInfo info;
    private PresenceThreadDispatcher threadDispatcher;
    /**
     * The single receiver for incoming notifications; it stays null until setPresenceListener is
     * called, and while it is null the handle methods build their objects but deliver nothing.
     */
    private PresenceListener listener;

    /**
     * Built in the constructor with a reference back to this service and the same notification
     * engine.
     */
    private PresenceMessageReceiver presenceMessageReceiver;

    /**
     * Only stores collaborators and creates helpers; no endpoint client is resolved here, because
     * each request method looks its client up on every call.
     */
    public PresenceServiceImpl(UserInfo userInfo, NotificationEngine notificationEngine, ServiceInfo info) {
        this.userInfo = userInfo;
        this.notificationEngine = notificationEngine;
        this.info = info;
        presenceMessageReceiver = new PresenceMessageReceiver(this, notificationEngine);
        threadDispatcher = PresenceThreadDispatcher.getInstance();
    }

    @Override
    public void setPresenceListener(PresenceListener listener) {
        // Replaces any earlier listener; passing null stops delivery of later notifications.
        this.listener = listener;
    }

    @Override
    public ServiceInfo getServiceInfo() {
        return info;
    }

    /**
     * Not cached, so every request uses whatever user name UserInfo holds when the request is
     * built.
     */
    private String getUserName() {
        return userInfo.getUserName();
    }

    /**
     * Prefixes the current access token with the bearer scheme; every endpoint call in this class
     * passes this string as its authorization argument.
     */
    private String getAuthToken() {
        return "Bearer " + userInfo.getAccessToken();
    }

    /**
     * Creates a list with the given id; on success the callback receives the list from the
     * response body after setPresentityList has been applied to it.
     */
    @Override
    public void createPresenceList(String listID, final FetchPresenceListCallback callback) {

        // Used here only for the log line and as the endpoint argument; it is read before the call
        // is sent, so the request goes out under the user current at that moment.
        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Creating presence list \"" + listID + "\" for " + userName);

        // The client comes from the RestManager singleton on every call; all list and presentity
        // operations use the watching endpoints.
        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);

        CreatePresenceListRequest createPresenceListRequest = new CreatePresenceListRequest(listID);

        Call<FetchPresenceListResponse> call;
        call = endpoints.createPresenceList(userName, getAuthToken(), createPresenceListRequest);
        // enqueue returns straight away; Retrofit later runs exactly one of onResponse or
        // onFailure for this call.
        call.enqueue(new Callback<FetchPresenceListResponse>() {
            @Override
            public void onResponse(Call<FetchPresenceListResponse> call, Response<FetchPresenceListResponse> response) {
                // With no callback the response is discarded; nothing else here depends on it.
                if (callback == null) return;

                // Retrofit leaves the body null for any unsuccessful HTTP status, so a server
                // error status also takes this onFail branch and carries the no-body message
                // instead of the status code.
                FetchPresenceListResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchPresenceList"));
                    return;
                }

                // setPresentityList is applied before the list is handed out; fetchPresenceList
                // and fetchPresentityStatus prepare their lists the same way.
                resp.getPresenceList().setPresentityList();
                callback.onSuccess(resp.getPresenceList());
            }

            @Override
            public void onFailure(Call<FetchPresenceListResponse> call, Throwable t) {
                // Network and conversion errors are logged before the null-callback check, so they
                // are recorded even when the caller passed no callback.
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchAllPresenceLists(final FetchAllPresenceListsCallback callback) {

        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Fetching all presence lists for " + userName);

        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);

        Call<FetchAllPresenceListsResponse> call;
        call = endpoints.fetchAllPresenceLists(userName, getAuthToken());
        call.enqueue(new Callback<FetchAllPresenceListsResponse>() {
            @Override
            public void onResponse(Call<FetchAllPresenceListsResponse> call, Response<FetchAllPresenceListsResponse> response) {
                if (callback == null) return;

                // The status is checked before the body here, so an error code produces a message
                // with that code, for example "fetchAllPresenceLists failed with status 404".
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "fetchAllPresenceLists failed with status " + response.code()));
                    return;
                }

                FetchAllPresenceListsResponse resp = response.body();
                // A missing body on a successful response is treated as "no lists" rather than as
                // an error, so callers get onSuccess with an empty list.
                if (resp == null) {
                    List<PresenceList> apiList = new ArrayList<PresenceList>();
                    callback.onSuccess(apiList);
                    return;
                }

                // A collection missing from a non-null body is not checked for here.
                PresenceListCollection presenceListCollection = resp.getPresenceListCollection();

                // Each list in the collection is prepared here in one step, in the same way the
                // single-list methods prepare their one list.
                presenceListCollection.setPresentityLists();

                // Copying into a new ArrayList gives the caller its own list object, so adding to
                // or removing from it leaves the collection's list unchanged.
                List<PresenceList> apiList = new ArrayList<PresenceList>();
                apiList.addAll(presenceListCollection.getPresenceLists());

                callback.onSuccess(apiList);
            }

            @Override
            public void onFailure(Call<FetchAllPresenceListsResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchPresenceList(String listID, final FetchPresenceListCallback callback) {

        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Fetching presence lists " + listID + " for " + userName);

        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);
        Call<FetchPresenceListResponse> call;
        // listID and the user name are both passed to the endpoint to identify the list.
        call = endpoints.fetchPresenceList(userName, listID, getAuthToken());
        call.enqueue(new Callback<FetchPresenceListResponse>() {
            @Override
            public void onResponse(Call<FetchPresenceListResponse> call, Response<FetchPresenceListResponse> response) {
                if (callback == null) return;

                FetchPresenceListResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchPresenceList"));
                    return;
                }

                resp.getPresenceList().setPresentityList();
                callback.onSuccess(resp.getPresenceList());
            }

            @Override
            public void onFailure(Call<FetchPresenceListResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void deletePresenceList(String listID, final PresenceCallback callback) {

        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Deleting presence lists " + listID + " for " + userName);

        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);
        Call<ResponseBody> call;
        call = endpoints.deletePresenceList(userName, listID, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success is reported only for a successful HTTP status code. Any other status or a
                // transport failure reaches onFail.
                if (callback == null) return;

                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "deletePresenceList failed with status " + response.code()));
                    return;
                }

                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void addPresentityToList(String presentityID, String listID, final AddPresentityToListCallback callback) {
        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Adding " + presentityID + " to " + listID + " for " + userName);

        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);

        // presentityID goes both into the request body and as a separate endpoint argument.
        AddPresentityToListRequest addPresentityToListRequest = new AddPresentityToListRequest(presentityID);

        Call<AddPresentityToListResponse> call;
        // listID comes before presentityID in the endpoint's arguments, the reverse of this
        // method's parameter order.
        call = endpoints.addPresentityToList(userName, listID, presentityID, getAuthToken(), addPresentityToListRequest);
        call.enqueue(new Callback<AddPresentityToListResponse>() {
            @Override
            public void onResponse(Call<AddPresentityToListResponse> call, Response<AddPresentityToListResponse> response) {
                if (callback == null) return;

                AddPresentityToListResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for addPresentityToList"));
                    return;
                }

                // Only getPresentityUserId from the response contact is kept; no activity is
                // attached to the returned Presentity.
                callback.onSuccess(new Presentity(resp.getPresenceContact().getPresentityUserId()));
            }

            @Override
            public void onFailure(Call<AddPresentityToListResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void removePresentityFromList(String presentityID, String listID, final PresenceCallback callback) {
        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Removing " + presentityID + " from " + listID + " for " + userName);

        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);

        Call<ResponseBody> call;
        // The endpoint again takes listID before presentityID, the reverse of this method's
        // parameter order.
        call = endpoints.removePresentityFromList(userName, listID, presentityID, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // As with delete, only a successful HTTP status counts as success.
                if (callback == null) return;

                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "removePresentityFromList failed with status " + response.code()));
                    return;
                }

                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void createPresenceListSubscription(String listID, final PresenceCallback callback) {
        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Creating presence list subscription for " + listID + ", " + userName);

        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);

        // The request gets userInfo and the fixed product 60 * 60 * 24, which is 86400; callers
        // cannot choose this value.
        PresenceListSubscriptionRequest request = new PresenceListSubscriptionRequest(userInfo, 60 * 60 * 24);

        Call<PresenceListSubscriptionResponse> call;
        call = endpoints.createPresenceListSubscription(userName, listID, getAuthToken(), request);
        call.enqueue(new Callback<PresenceListSubscriptionResponse>() {
            @Override
            public void onResponse(Call<PresenceListSubscriptionResponse> call, Response<PresenceListSubscriptionResponse> response) {
                if (callback == null) return;

                // A null body, which includes every unsuccessful status, goes to onFail.
                PresenceListSubscriptionResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for presenceListSubscription"));
                    return;
                }

                resp.getPresenceListSubscription();
                // Success only tells the caller that a body arrived; nothing from the response is
                // passed on.
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<PresenceListSubscriptionResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchPresentityStatus(List<String> presentities, final FetchPresenceListCallback callback) {
        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Fetching presentity status for " + userName);

        PresenceWatchingEndpoints endpoints = RestManager.getInstance().getRestClient(PresenceWatchingEndpoints.class);

        // The given ids are wrapped unchanged, and the list itself is not checked here.
        AdhocPresenceListRequest request = new AdhocPresenceListRequest(presentities);

        Call<FetchPresentityStatusResponse> call;
        call = endpoints.fetchPresentityStatus(userName, getAuthToken(), request);
        call.enqueue(new Callback<FetchPresentityStatusResponse>() {
            @Override
            public void onResponse(Call<FetchPresentityStatusResponse> call, Response<FetchPresentityStatusResponse> response) {
                if (callback == null) return;

                FetchPresentityStatusResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchPresenceList"));
                    return;
                }

                // The ad hoc result is prepared with setPresentityList exactly like a stored list
                // before it is delivered.
                resp.getPresenceList().setPresentityList();
                callback.onSuccess(resp.getPresenceList());
            }

            @Override
            public void onFailure(Call<FetchPresentityStatusResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    public void handlePushNotification(NotificationData data) {

    }

    /**
     * Handle notification for an individual presentity
     *
     * @param presenceNotification Notification data
     */
    public void handlePresenceNotification(PresenceNotification presenceNotification) {
        // The activity comes from the notification's presence value; the listener gets the
        // presentity user id together with that activity.
        PresenceActivity presenceActivity = new PresenceActivity(presenceNotification.getPresence());

        String userId = presenceNotification.getPresentityUserId();

        Presentity presentity = new Presentity(userId, presenceActivity);

        // Without a listener the notification is lost; nothing is kept for a listener set later.
        if (listener != null) {
            listener.presenceNotification(userId, presenceActivity);
        }
    }

    /**
     * Handle notification for all presentities of a presence list.
     *
     * @param presenceListNotification Notification data
     */
    public void handlePresenceListNotification(PresenceListNotification presenceListNotification) {

        String listId = presenceListNotification.getPresenceListId();
        PresenceList presenceList = presenceListNotification.getPresenceList();
        // setPresentityList is invoked on the notification's list before delivery, matching how
        // fetched lists are prepared.
        presenceListNotification.getPresenceList().setPresentityList();

        // The listener receives the list id and the list read from the notification.
        if (listener != null) {
            listener.presenceListNotification(listId, presenceList);
        }
    }

    @Override
    public void subscribe(String channelId, ServiceSubscriptionCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void unsubscribe(ServiceUnsubscriptionCallback callback) {

    }

    @Override
    public void createPresenceSource(int duration, final FetchPresenceSourceCallback callback) {

        // Declared final because the anonymous callback below reads it for its success log line.
        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Creating presence source for " + userName);

        // Source operations use the publish endpoints instead of the watching client used for
        // lists.
        PresencePublishEndpoints endpoints = RestManager.getInstance().getRestClient(PresencePublishEndpoints.class);

        // The new source starts with a default-constructed PresenceActivity; duration is passed on
        // without any check in this method.
        CreatePresenceSourceRequest createPresenceSourceRequest = new CreatePresenceSourceRequest(userInfo, duration, new PresenceActivity());

        Call<FetchPresenceSourceResponse> call;
        call = endpoints.createPresenceSource(userName, getAuthToken(), createPresenceSourceRequest);
        call.enqueue(new Callback<FetchPresenceSourceResponse>() {
            @Override
            public void onResponse(Call<FetchPresenceSourceResponse> call, Response<FetchPresenceSourceResponse> response) {
                if (callback == null) return;

                FetchPresenceSourceResponse resp = response.body();
                // A null body, including the one that comes with an unsuccessful status, is
                // reported as a failure.
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for createPresenceSource"));
                    return;
                }

                PresenceSource presenceSource = resp.getPresenceSource();

                // The source id is read here only for the log line that follows.
                String key = presenceSource.getSourceId();

                LogManager.log(LogLevel.INFO, TAG, "Presence source " + key + " created for " + userName);

                callback.onSuccess(presenceSource);
            }

            @Override
            public void onFailure(Call<FetchPresenceSourceResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void deletePresenceSource(final String sourceID, final PresenceCallback callback) {

        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Deleting presence source " + sourceID + " for " + userName);

        PresencePublishEndpoints endpoints = RestManager.getInstance().getRestClient(PresencePublishEndpoints.class);

        // delete presence source
        Call<ResponseBody> call;
        // Only the status is checked; the ResponseBody is never read.
        call = endpoints.deletePresenceSource(userName, sourceID, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The status is checked before the null-callback check, so a failed delete is
                // logged with its code even when no callback was given.
                if (!response.isSuccessful()) {
                    LogManager.log(LogLevel.ERROR, TAG, "Presence source " + sourceID + " not deleted for " + userName + ", status " + response.code());
                    if (callback == null) return;

                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "deletePresenceSource failed with status " + response.code()));
                    return;
                }

                // The deletion is logged for any successful HTTP response, before the null-callback
                // check, so it appears even when no callback is given.
                LogManager.log(LogLevel.INFO, TAG, "Presence source " + sourceID + " deleted for " + userName);

                if (callback == null) return;

                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchAllPresenceSources(final FetchAllPresenceSourcesCallback callback) {

        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Fetching all presence lists for " + userName);

        PresencePublishEndpoints endpoints = RestManager.getInstance().getRestClient(PresencePublishEndpoints.class);

        Call<FetchAllPresenceSourcesResponse> call;
        call = endpoints.fetchAllPresenceSources(userName, getAuthToken());
        call.enqueue(new Callback<FetchAllPresenceSourcesResponse>() {
            @Override
            public void onResponse(Call<FetchAllPresenceSourcesResponse> call, Response<FetchAllPresenceSourcesResponse> response) {
                if (callback == null) return;

                FetchAllPresenceSourcesResponse resp = response.body();
                // A null body, including the one for an unsuccessful status, goes to onFail.
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchAllPresenceSources"));
                    return;
                }

                PresenceSourceList presenceSourceList = resp.getPresenceSourceList();
                // Each source is prepared in place; the callback then gets getPresenceSources() as
                // returned, not copied into a new list.
                for (PresenceSource presenceSource : presenceSourceList.getPresenceSources()) {
                    presenceSource.setPresenceActivity();
                }

                callback.onSuccess(presenceSourceList.getPresenceSources());
            }

            @Override
            public void onFailure(Call<FetchAllPresenceSourcesResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchPresenceSource(final String sourceID, final FetchPresenceSourceCallback callback) {

        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Fetching presence source " + sourceID + " for " + userName);

        PresencePublishEndpoints endpoints = RestManager.getInstance().getRestClient(PresencePublishEndpoints.class);

        Call<FetchPresenceSourceResponse> call;
        call = endpoints.fetchPresenceSource(userName, sourceID, getAuthToken());
        call.enqueue(new Callback<FetchPresenceSourceResponse>() {
            @Override
            public void onResponse(Call<FetchPresenceSourceResponse> call, Response<FetchPresenceSourceResponse> response) {
                if (callback == null) return;

                FetchPresenceSourceResponse resp = response.body();
                // As elsewhere, a null body from an unsuccessful status is reported as a failure.
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchPresenceSource"));
                    return;
                }

                PresenceSource presenceSource = resp.getPresenceSource();

                callback.onSuccess(presenceSource);
            }

            @Override
            public void onFailure(Call<FetchPresenceSourceResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchPresenceByClientCorrelator(final FetchPresenceSourceCallback callback) {

        // Assigned only inside the try, so the code after the catch runs only when the correlator
        // was computed.
        String clientCorrelator;
        // The correlator is derived from the user name. If deriving it throws, the method returns
        // without any request and reports the error through onFail.
        try {
            clientCorrelator = Globals.getClientCorrelator(userInfo.getUserName());
        } catch (MobileException e) {
            // The stack trace is printed and the error is also passed to onFail, so the caller
            // hears about it.
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, e.getMessage()));
            }
            return;
        }


        // Read after the correlator, so both values come from the same UserInfo unless it changes
        // in between.
        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Fetching presence source " + clientCorrelator + " for " + userName);

        PresencePublishEndpoints endpoints = RestManager.getInstance().getRestClient(PresencePublishEndpoints.class);

        Call<FetchPresenceSourceResponse> call;
        // The correlator is passed where the other fetch methods pass a source id.
        call = endpoints.fetchPresenceByClientCorrelator(userName, clientCorrelator, getAuthToken());
        call.enqueue(new Callback<FetchPresenceSourceResponse>() {
            @Override
            public void onResponse(Call<FetchPresenceSourceResponse> call, Response<FetchPresenceSourceResponse> response) {
                if (callback == null) return;

                // Unlike every other handler in this class, a missing body counts as success with
                // null. Because Retrofit leaves the body null for each unsuccessful status, a 404
                // or 500 also arrives as onSuccess(null), so callers must treat a null source as
                // "none found".
                FetchPresenceSourceResponse resp = response.body();
                if (resp == null) {
                    callback.onSuccess(null);
                    return;
                }

                PresenceSource presenceSource = resp.getPresenceSource();

                callback.onSuccess(presenceSource);
            }

            @Override
            public void onFailure(Call<FetchPresenceSourceResponse> call, Throwable t) {

                // Only transport or conversion failures reach onFail here; an HTTP error status
                // goes to onResponse instead.
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void updatePresenceSource(final String sourceID, final int duration, final PresenceEnums activity, final String other, final String status, final FetchPresenceSourceCallback callback) {

        final String userName = getUserName();

        LogManager.log(LogLevel.INFO, TAG, "Updating presence source " + sourceID + " for " + userName);

        // The activity is built from the enum first, and the state it reports then decides which
        // text fields are copied.
        PresenceActivity presenceActivity = new PresenceActivity(activity);

        // OTHER copies both status and other, UNKNOWN copies only status, and every other state
        // ignores both arguments. For example, with status "away" an UNKNOWN activity sends
        // "away", while any other state besides OTHER sends no status at all. UNKNOWN is the last
        // case, so the missing break has no effect.
        switch (presenceActivity.getPresenceState()) {
            case OTHER:
                presenceActivity.setStatus(status);
                presenceActivity.setOther(other);
                break;
            case UNKNOWN:
                presenceActivity.setStatus(status);
        }

        // Resolved after the activity is prepared; nothing above depends on the client.
        PresencePublishEndpoints endpoints = RestManager.getInstance().getRestClient(PresencePublishEndpoints.class);

        // The request carries userInfo, the given duration and the prepared activity.
        UpdatePresenceSourceRequest updatePresenceSourceRequest = new UpdatePresenceSourceRequest(userInfo, duration, presenceActivity);

        Call<FetchPresenceSourceResponse> call;
        // sourceID chooses which source the endpoint updates.
        call = endpoints.updatePresenceSource(userName, sourceID, getAuthToken(), updatePresenceSourceRequest);

        call.enqueue(new Callback<FetchPresenceSourceResponse>() {
            @Override
            public void onResponse(Call<FetchPresenceSourceResponse> call, Response<FetchPresenceSourceResponse> response) {
                if (callback == null) return;

                FetchPresenceSourceResponse resp = response.body();
                // A null body, including the one for an unsuccessful status, goes to onFail.
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for updatePresenceSource"));
                    return;
                }

                // The updated source is delivered as deserialized, with no extra preparation.
                PresenceSource presenceSource = resp.getPresenceSource();

                callback.onSuccess(presenceSource);
            }

            @Override
            public void onFailure(Call<FetchPresenceSourceResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }
}
