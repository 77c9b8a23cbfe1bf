/*
 * Retrofit interface that declares the signaling REST endpoints used by CallRestAdapter. Each
 * method returns an unexecuted Retrofit Call, and a request is sent only when that Call is
 * enqueued or executed. Every endpoint takes the Authorization header as a parameter, so the token
 * is supplied per request rather than fixed in the interface.
 */
package com.welvovik.cpaas.mobile.call.rest;

import com.welvovik.cpaas.mobile.call.model.rest.AnswerCall;
import com.welvovik.cpaas.mobile.call.model.rest.Audit;
import com.welvovik.cpaas.mobile.call.model.rest.PollUrl;
import com.welvovik.cpaas.mobile.call.model.rest.StartCall;
import com.welvovik.cpaas.mobile.call.model.rest.Turn;
import com.welvovik.cpaas.mobile.call.model.rest.UpdateCall;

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

public interface CallRestClient {

    /**
     * Creates a new session under the user's path, and the response type is StartCall.Response.
     */
    @Headers ({
            "Content-Type: application/json",
    })
    @POST("/cpaas/webrtcsignaling/v1/{userId}/sessions")
    Call<StartCall.Response> startCall(@Path("userId") String userId, @Header("Authorization") String authorization,
                                      @Body StartCall.Request requestBody);

    /**
     * The same endpoint serves both answering an incoming call and answering a remote update.
     */
    @Headers({
            "Content-Type: application/json",
    })
    @PUT("/cpaas/webrtcsignaling/v1/{userId}/sessions/{sessionId}/answer")
    Call<AnswerCall.Response> answerCall(@Path("userId") String userId, @Path("sessionId") String sessionId,
                                        @Header("Authorization") String authorization, @Body AnswerCall.Request requestBody);

    /**
     * Also declares a JSON Content-Type even though a DELETE here carries no body.
     */
    @Headers({
            "Content-Type: application/json",
    })
    @DELETE("/cpaas/webrtcsignaling/v1/{userId}/sessions/{sessionId}")
    Call<ResponseBody>endCall(@Path("userId") String userId, @Path("sessionId") String sessionId,
                             @Header("Authorization") String authorization);

    /**
     * Status reports go to the session's status path with an Audit request body.
     */
    @Headers({
            "Content-Type: application/json",
    })
    @PUT("/cpaas/webrtcsignaling/v1/{userId}/sessions/{sessionId}/status")
    Call<Audit.Response>audit(@Path("userId") String userId, @Path("sessionId") String sessionId,
                             @Header("Authorization") String authorization, @Body Audit.Request request);

    @Headers({
            "Content-Type: application/json",
    })
    @PUT("/cpaas/webrtcsignaling/v1/{userId}/sessions/{sessionId}/update")
    Call<UpdateCall.Response>update(@Path("userId") String userId, @Path("sessionId") String sessionId,
                                   @Header("Authorization") String authorization, @Body UpdateCall.Request request);

    /**
     * The whole path comes from the caller. Because the path is marked encoded, slashes in pollUrl
     * stay path separators instead of being escaped as %2F.
     */
    @Headers({
            "Content-Type: application/json",
    })
    @GET("{pollUrl}")
    Call<PollUrl.Response>pollUrl(@Path(value = "pollUrl", encoded = true) String pollUrl,
                                 @Header("Authorization") String authorization);

    /**
     * TURN requests are per user, not per session, so only userId appears in the path.
     */
    @Headers({
            "Content-Type: application/json",
    })
    @POST("/cpaas/webrtcsignaling/v1/{userId}/turn")
    Call<Turn.Response>turn(@Path("userId") String userId, @Header("Authorization") String authorization,
                           @Body Turn.Request request);
}
