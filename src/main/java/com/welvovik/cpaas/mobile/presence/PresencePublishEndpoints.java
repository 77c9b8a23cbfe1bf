/*
 * Retrofit description of the presence-source REST calls: create, fetch one or all, look up by
 * client correlator, update and delete. Each call takes the username as a path segment and the
 * Authorization value as a header, and paths resolve against the Retrofit base URL.
 */
package com.welvovik.cpaas.mobile.presence;

import com.welvovik.cpaas.mobile.presence.model.rest.CreatePresenceSourceRequest;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchAllPresenceSourcesResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.FetchPresenceSourceResponse;
import com.welvovik.cpaas.mobile.presence.model.rest.UpdatePresenceSourceRequest;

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
import retrofit2.http.Query;

public interface PresencePublishEndpoints {
    /**
     * Relative prefix joined to each path; it has no leading slash, so it is appended to the base
     * URL path.
     */
    String PRESENCE_URL = "cpaas/presence/v1/";

    @Headers("Content-Type: application/json")
    @POST(PRESENCE_URL + "{username}/presenceSources")
    Call<FetchPresenceSourceResponse> createPresenceSource(@Path("username") String username, @Header("Authorization") String token, @Body CreatePresenceSourceRequest request);

    /**
     * The raw ResponseBody is returned because the caller only needs to know whether the delete
     * succeeded.
     */
    @DELETE(PRESENCE_URL + "{username}/presenceSources/{sourceID}")
    Call<ResponseBody> deletePresenceSource(@Path("username") String username, @Path("sourceID") String presenceSourceId, @Header("Authorization") String token);

    @GET(PRESENCE_URL + "{username}/presenceSources")
    Call<FetchAllPresenceSourcesResponse> fetchAllPresenceSources(@Path("username") String username, @Header("Authorization") String token);

    @GET(PRESENCE_URL + "{username}/presenceSources/{sourceID}")
    Call<FetchPresenceSourceResponse> fetchPresenceSource(@Path("username") String username, @Path("sourceID") String presenceSourceId, @Header("Authorization") String token);

    /**
     * Same GET path as fetchAllPresenceSources. The clientCorrelator query narrows the result, and
     * the response is read as a single source instead of a list.
     */
    @GET(PRESENCE_URL + "{username}/presenceSources")
    Call<FetchPresenceSourceResponse> fetchPresenceByClientCorrelator(@Path("username") String username, @Query("clientCorrelator") String clientCorrelator, @Header("Authorization") String token);

    @Headers("Content-Type: application/json")
    @PUT(PRESENCE_URL + "{username}/presenceSources/{sourceID}")
    Call<FetchPresenceSourceResponse> updatePresenceSource(@Path("username") String username, @Path("sourceID") String presenceSourceId, @Header("Authorization") String token, @Body UpdatePresenceSourceRequest request);

}
