/*
 * Retrofit description of the presence-watching REST calls: presence lists, the contacts inside
 * them, presence-list subscriptions and one-off ad hoc status lookups. Each call takes the
 * username as a path segment and an Authorization header value. Calls that return a ResponseBody
 * leave the parsing of the response to the caller.
 */
package com.welvovik.cpaas.mobile.presence;

import com.welvovik.cpaas.mobile.presence.model.rest.AddPresentityToListRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.AddPresentityToListResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.AdhocPresenceListRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.CreatePresenceListRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchAllPresenceListsResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchPresenceListResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchPresentityStatusResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.PresenceListSubscriptionRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.PresenceListSubscriptionResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PresenceWatchingEndpoints {
    /**
     * Same relative prefix as the publish endpoints. It resolves against the Retrofit base URL,
     * and the username follows it.
     */
    String PRESENCE_URL = "cpaas/presence/v1/";

    /**
     * Returns every presence list owned by the user.
     */
    @GET(PRESENCE_URL + "{username}/presenceLists")
    Call<FetchAllPresenceListsResponse> fetchAllPresenceLists(@Path("username") String username, @Header("Authorization") String token);

    @Headers("Content-Type: application/json")
    @POST(PRESENCE_URL + "{username}/presenceLists")
    Call<FetchPresenceListResponse> createPresenceList(@Path("username") String username, @Header("Authorization") String token, @Body CreatePresenceListRequest request);

    @GET(PRESENCE_URL + "{username}/presenceLists/{listID}")
    Call<FetchPresenceListResponse> fetchPresenceList(@Path("username") String username, @Path("listID") String listId, @Header("Authorization") String token);


    @Headers("Content-Type: application/json")
    @PUT(PRESENCE_URL + "{username}/presenceLists/{listID}/presenceContacts/{presentityID}")
    Call<AddPresentityToListResponse> addPresentityToList(@Path("username") String username, @Path("listID") String listId, @Path("presentityID") String presentityId, @Header("Authorization") String token, @Body AddPresentityToListRequest request);

    /**
     * Removes one contact from a list, leaving the list itself in place.
     */
    @DELETE(PRESENCE_URL + "{username}/presenceLists/{listID}/presenceContacts/{presentityID}")
    Call<ResponseBody> removePresentityFromList(@Path("username") String username, @Path("listID") String listId, @Path("presentityID") String presentityId, @Header("Authorization") String token);

    /**
     * Returns a raw ResponseBody, and the caller parses the contact's entry.
     */
    @GET(PRESENCE_URL + "{username}/presenceLists/{listID}/presenceContacts/{presentityID}")
    Call<ResponseBody> fetchPresentityFromList(@Path("username") String username, @Path("listID") String listId, @Path("presentityID") String presentityId, @Header("Authorization") String token);

    /**
     * Deletes a whole list by its ID.
     */
    @DELETE(PRESENCE_URL + "{username}/presenceLists/{listID}")
    Call<ResponseBody> deletePresenceList(@Path("username") String username, @Path("listID") String listId, @Header("Authorization") String token);

    /**
     * Returns all of the user's subscriptions as a raw body.
     */
    @GET(PRESENCE_URL + "{username}/subscriptions")
    Call<ResponseBody> fetchPresenceSubscriptions(@Path("username") String username, @Header("Authorization") String token);


    //presence list subscriptions
    @GET(PRESENCE_URL + "{username}/subscriptions/presenceListSubscriptions")
    Call<ResponseBody> fetchAllPresenceListSubscriptions(@Path("username") String username, @Header("Authorization") String token);

    /**
     * Lists the subscriptions for one presence list only.
     */
    @GET(PRESENCE_URL + "{username}/subscriptions/presenceListSubscriptions/{listID}")
    Call<ResponseBody> fetchAllPresenceListSubscriptionsForList(@Path("username") String username, @Path("listID") String listID, @Header("Authorization") String token);

    @Headers("Content-Type: application/json")
    @POST(PRESENCE_URL + "{username}/subscriptions/presenceListSubscriptions/{listID}")
    Call<PresenceListSubscriptionResponse> createPresenceListSubscription(@Path("username") String username, @Path("listID") String listID, @Header("Authorization") String token, @Body PresenceListSubscriptionRequest request);

    /**
     * Reads one subscription, addressed by both the list ID and the subscription ID.
     */
    @GET(PRESENCE_URL + "{username}/subscriptions/presenceListSubscriptions/{listID}/{subscriptionID}")
    Call<ResponseBody> fetchPresenceListSubscription(@Path("username") String username, @Path("listID") String listID, @Path("subscriptionID") String subscriptionId, @Header("Authorization") String token);

    /**
     * Sends a PUT with no request body to the subscription path.
     */
    @PUT(PRESENCE_URL + "{username}/subscriptions/presenceListSubscriptions/{listID}/{subscriptionID}")
    Call<ResponseBody> updatePresenceListSubscription(@Path("username") String username, @Path("listID") String listID, @Path("subscriptionID") String subscriptionId, @Header("Authorization") String token);

    /**
     * This sends a DELETE to the same path as updatePresenceListSubscription.
     */
    @DELETE(PRESENCE_URL + "{username}/subscriptions/presenceListSubscriptions/{listID}/{subscriptionID}")
    Call<ResponseBody> deletePresenceListSubscription(@Path("username") String username, @Path("listID") String listID, @Path("subscriptionID") String subscriptionId, @Header("Authorization") String token);

    //adhoc presence list
    @Headers("Content-Type: application/json")
    @POST(PRESENCE_URL + "{username}/adhocPresenceList")
    Call<FetchPresentityStatusResponse> fetchPresentityStatus(@Path("username") String username, @Header("Authorization") String token, @Body AdhocPresenceListRequest request);

}
