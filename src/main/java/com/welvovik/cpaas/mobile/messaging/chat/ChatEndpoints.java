/*
 * Retrofit definition of the chat REST API: each method maps to exactly one HTTP request on a
 * relative path built from CHAT_URL and returns a Call that does nothing until the caller executes
 * or enqueues it. Every method takes the Authorization header value from its caller, and JSON
 * bodies are serialized from the request model classes by whichever converter the Retrofit
 * instance uses. One-to-one paths are keyed by username and participant, group paths by userId
 * and, where a single group is meant, groupId. Some pairs share verb and URL and differ only in
 * body, such as send and sendIsComposing, or sendGroupChatMessage and sendGroupChatIsComposing.
 */
package com.welvovik.cpaas.mobile.messaging.chat;

import com.welvovik.cpaas.mobile.messaging.chat.model.rest.AcceptGroupInvitationRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.AddParticipantToGroupRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.AddParticipantToGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.ChatMessageStatusResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.ChatNotificationSubscriptionRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.CreateGroupRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.CreateGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.ExtendToGroupRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.ExtendToGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchAllChatMessagesResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchAllChatSessionsResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchAllGroupsResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchAllParticipantsForGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchChatMessageResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchChatSessionResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FetchParticipantForGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.IsComposingRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.RejoinGroupRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.RejoinGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.SendChatRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.SendChatResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.SetMessageStatusRequest;

import java.util.Map;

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
import retrofit2.http.QueryMap;

public interface ChatEndpoints {

    /**
     * Having no leading slash, the path is appended to the base URL's own path instead of
     * replacing it: a base path ending in /x/ yields /x/cpaas/chat/v1/{username}/... The trailing
     * slash is needed because every endpoint concatenates a placeholder directly after this
     * prefix, and as an interface field it is a compile-time constant that the annotations can
     * use.
     */
    final String CHAT_URL = "cpaas/chat/v1/";

    /**
     * ONE TO ONE section
     */
    //fetch all chat sessions for given username
    @GET(CHAT_URL + "{username}/oneToOne/sessions")
    Call<FetchAllChatSessionsResponse> fetchAllChatSessions(@Path("username") String username, @Header("Authorization") String authHeader);

    //fetch a chat session for given username
    @GET(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/session")
    Call<FetchChatSessionResponse> fetchChatSession(@Path("username") String username, @Path("participant") String destination, @Header("Authorization") String authHeader);

    //delete a chat session for given username
    @DELETE(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages")
    Call<ResponseBody> deleteChatSession(@Path("username") String username, @Path("participant") String destination, @Header("Authorization") String authHeader);

    //fetch messages in a given chat session for given username
    @GET(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages")
    Call<FetchAllChatMessagesResponse> fetchMessages(@Path("username") String username, @Path("participant") String destination, @QueryMap Map<String, String> options , @Header("Authorization") String authHeader);

    //fetch a message in a given chat session for given username
    @GET(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages/{messageID}")
    Call<FetchChatMessageResponse> fetchMessage(@Path("username") String username, @Path("participant") String destination, @Path("messageID") String messageId, @Header("Authorization") String authHeader);

    //delete a message in a given chat session for given username
    @DELETE(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages/{messageID}")
    Call<ResponseBody> deleteChatMessage(@Path("username") String username, @Path("participant") String destination, @Path("messageID") String messageId, @Header("Authorization") String authHeader);

    //send a message in a given chat session for given username
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages")
    Call<SendChatResponse> send(@Path("username") String username, @Path("participant") String destination, @Header("Authorization") String authHeader, @Body SendChatRequest sendChatRequest);

    /**
     * Rest Endpoint for subscribing to chat notifications
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{username}/subscriptions")
    Call<ResponseBody> subscribe(@Path("username") String username, @Header("Authorization") String authHeader, @Body ChatNotificationSubscriptionRequest subscribeRequest);

    /**
     * Rest Endpoint for sending a Composing status for 1:1 chats for a specific participant
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages")
    Call<ResponseBody> sendIsComposing(@Path("username") String username,
                                       @Path("participant") String participant,
                                       @Header("Authorization") String authHeader,
                                       @Body IsComposingRequest isComposingRequest);

    /**
     * Rest Endpoint for fetching a one-one message status
     */
    @GET(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages/{messageID}/status")
    Call<ChatMessageStatusResponse> getChatMessageStatus(@Path("username") String username,
                                                        @Path("participant") String participant,
                                                        @Path("messageID") String messageId,
                                                        @Header("Authorization") String authHeader);

    /**
     * Rest Endpoint for setting a one-one message status
     */
    @Headers({"Content-Type: application/json"})
    @PUT(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/messages/{messageID}/status")
    Call<ResponseBody> setChatMessageDisplayed(@Path("username") String username,
                                              @Path("participant") String participant,
                                              @Path("messageID") String messageId,
                                              @Header("Authorization") String authHeader,
                                              @Body SetMessageStatusRequest setMessageStatusRequest);

    /**
     * GROUP CHAT section
     */

    /**
     * Rest Endpoint for group management
     */
    @GET(CHAT_URL + "{userId}/group")
    Call<FetchAllGroupsResponse> fetchAllGroups(@Path("userId") String userId, @Header("Authorization") String authHeader);

    /**
     * Fetches a single group by id and parses the reply into FetchGroupResponse; the list form of
     * the same resource is fetchAllGroups just above.
     */
    @GET(CHAT_URL + "{userId}/group/{groupId}")
    Call<FetchGroupResponse> fetchGroup(@Path("userId") String userId, @Path("groupId") String groupId, @Header("Authorization") String authHeader);

    /**
     * Creates a group owned by userId; the Content-Type header is fixed here, while the body comes
     * from CreateGroupRequest through the configured converter and the reply is parsed into
     * CreateGroupResponse.
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{userId}/group")
    Call<CreateGroupResponse> createGroup(@Path("userId") String userId, @Header("Authorization") String authHeader, @Body CreateGroupRequest createGroupRequest);

    /**
     * Deletes a whole group; the reply is kept as a raw ResponseBody, which under OkHttp must be
     * closed once read or ignored to release its connection.
     */
    @DELETE(CHAT_URL + "{userId}/group/{groupId}")
    Call<ResponseBody> deleteGroup(@Path("userId") String userId, @Path("groupId") String groupId, @Header("Authorization") String authHeader);

    /**
     * Rest Endpoint for group participants
     */
    @GET(CHAT_URL + "{userId}/group/{groupId}/participants")
    Call<FetchAllParticipantsForGroupResponse> fetchAllParticipantsForGroup(@Path("userId") String userId,
                                                                            @Path("groupId") String groupId,
                                                                            @Header("Authorization") String authHeader);

    /**
     * Reads a single participant record of a group, addressed by participantId as the path segment
     * after participants.
     */
    @GET(CHAT_URL + "{userId}/group/{groupId}/participants/{participantId}")
    Call<FetchParticipantForGroupResponse> fetchParticipantForGroup(@Path("userId") String userId, @Path("groupId") String groupId, @Path("participantId") String participantId, @Header("Authorization") String authHeader);

    /**
     * Shares verb and URL with rejoinGroup below, so the server can tell the two apart only by the
     * body sent, AddParticipantToGroupRequest versus RejoinGroupRequest; each reply parses into
     * its own response type.
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{userId}/group/{groupId}/participants")
    Call<AddParticipantToGroupResponse> addParticipantToGroup(@Path("userId") String userId, @Path("groupId") String groupId, @Header("Authorization") String authHeader, @Body AddParticipantToGroupRequest addParticipantToGroupRequest);

    /**
     * Sends the same DELETE to the same URL as declineGroupInvitation and leaveGroup, so for a
     * given userId, groupId and participantId the three produce identical requests and differ only
     * in their Java names.
     */
    @DELETE(CHAT_URL + "{userId}/group/{groupId}/participants/{participantId}")
    Call<ResponseBody> removeParticipantFromGroup(@Path("userId") String userId, @Path("groupId") String groupId, @Path("participantId") String participantId, @Header("Authorization") String authHeader);

    /**
     * Rest Endpoint for group invitations
     */
    @Headers({"Content-Type: application/json"})
    @PUT(CHAT_URL + "{userId}/group/{groupId}/participants/{participantId}/status")
    Call<ResponseBody> acceptGroupInvitation(@Path("userId") String userId, @Path("groupId") String groupId, @Path("participantId") String participantId, @Header("Authorization") String authHeader, @Body AcceptGroupInvitationRequest acceptGroupInvitationRequest);

    /**
     * Declining sends the same DELETE as removing a participant or leaving the group, while
     * accepting is a PUT with a body to that participant path with /status appended.
     */
    @DELETE(CHAT_URL + "{userId}/group/{groupId}/participants/{participantId}")
    Call<ResponseBody> declineGroupInvitation(@Path("userId") String userId, @Path("groupId") String groupId, @Path("participantId") String participantId, @Header("Authorization") String authHeader);

    /**
     * Leaving builds the same request again; nothing in the request itself marks it as a leave
     * rather than a removal or a decline.
     */
    @DELETE(CHAT_URL + "{userId}/group/{groupId}/participants/{participantId}")
    Call<ResponseBody> leaveGroup(@Path("userId") String userId, @Path("groupId") String groupId, @Path("participantId") String participantId, @Header("Authorization") String authHeader);

    /**
     * POST to the group's participants collection, the same request line as addParticipantToGroup;
     * only the RejoinGroupRequest body and the RejoinGroupResponse parsing differ.
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{userId}/group/{groupId}/participants")
    Call<RejoinGroupResponse> rejoinGroup(@Path("userId") String userId, @Path("groupId") String groupId, @Header("Authorization") String authHeader, @Body RejoinGroupRequest rejoinGroupRequest);

    /**
     * Rest Endpoint for group sending chats
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{userId}/group/{groupId}/messages")
    Call<SendChatResponse> sendGroupChatMessage(@Path("userId") String userId, @Path("groupId") String groupId, @Header("Authorization") String authHeader, @Body SendChatRequest sendChatRequest);

    /**
     * Rest Endpoint for sending a Composing status for a given group
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{userId}/group/{groupId}/messages")
    Call<ResponseBody> sendGroupChatIsComposing(@Path("userId") String userId,
                                                @Path("groupId") String groupId,
                                                @Header("Authorization") String authHeader,
                                                @Body IsComposingRequest isComposingRequest);


    /**
     * Fetch the status of a message for a given group and a given participant
     */
    @GET(CHAT_URL + "{userId}/group/{groupId}/messages/{messageId}/status/{participantId}")
    Call<ChatMessageStatusResponse> fetchGroupChatMessageStatusForParticipant(@Path("userId") String userId,
                                                                        @Path("groupId") String groupId,
                                                                        @Path("messageId") String messageId,
                                                                        @Path("participantId") String participantId,
                                                                        @Header("Authorization") String authHeader);

    /**
     * Rest Endpoint for setting the status of a group message for a given participant
     */
    @Headers({"Content-Type: application/json"})
    @PUT(CHAT_URL + "{userId}/group/{groupId}/messages/{messageId}/status/{participantId}")
    Call<ResponseBody> setGroupChatMessageStatusForParticipant(@Path("userId") String userId,
                                                               @Path("groupId") String groupId,
                                                               @Path("messageId") String messageId,
                                                               @Path("participantId") String participantId,
                                                               @Header("Authorization") String authHeader,
                                                               @Body SetMessageStatusRequest setMessageStatusRequest);


    /**
     * Rest Endpoint for fetching group sessions, chats and messages
     */
    @GET(CHAT_URL + "{userId}/group/sessions")
    Call<FetchAllChatSessionsResponse> fetchAllGroupChatSessions(@Path("userId") String userId,
                                                                 @Header("Authorization") String authHeader);

    /**
     * Group form of fetchChatSession: the session is addressed by groupId under /group instead of
     * by participant under /oneToOne/.../adhoc, yet it parses into the same
     * FetchChatSessionResponse type.
     */
    @GET(CHAT_URL + "{userId}/group/{groupId}/session")
    Call<FetchChatSessionResponse> fetchGroupChatSession(@Path("userId") String userId,
                                                         @Path("groupId") String groupId,
                                                         @Header("Authorization") String authHeader);

    /**
     * Unlike the one-to-one fetchMessages, which passes a free-form QueryMap, this sends a single
     * max parameter; because it is a primitive int it is always sent, so 20 yields messages?max=20
     * and 0 yields messages?max=0 instead of leaving the parameter out.
     */
    @GET(CHAT_URL + "{userId}/group/{groupId}/messages")
    Call<FetchAllChatMessagesResponse> fetchMessagesForGroupChatSession(@Path("userId") String userId,
                                                                        @Path("groupId") String groupId ,
                                                                        @Query("max") int maxMessageCount,
                                                                        @Header("Authorization") String authHeader);

    /**
     * Fetches one group message by id and reuses FetchChatMessageResponse, the type used for
     * one-to-one message fetches.
     */
    @GET(CHAT_URL + "{userId}/group/{groupId}/messages/{messageId}")
    Call<FetchChatMessageResponse> fetchMessageForGroupChatSession(@Path("userId") String userId,
                                                                    @Path("groupId") String groupId,
                                                                    @Path("messageId") String messageId,
                                                                    @Header("Authorization") String authHeader);

    /**
     * Deletes one message from the group's history; a success carries no typed result, only a raw
     * ResponseBody that must be closed when done.
     */
    @DELETE(CHAT_URL + "{userId}/group/{groupId}/messages/{messageId}")
    Call<ResponseBody> deleteGroupChatMessage(@Path("userId") String userId,
                                              @Path("groupId") String groupId,
                                              @Path("messageId") String messageId,
                                              @Header("Authorization") String authHeader);

    /**
     * Rest Endpoint for extending a chat to group
     */
    @Headers({"Content-Type: application/json"})
    @POST(CHAT_URL + "{username}/oneToOne/{participant}/adhoc/extend")
    Call<ExtendToGroupResponse> extend(@Path("username") String username,
                                       @Path("participant") String participant,
                                       @Header("Authorization") String authHeader,
                                       @Body ExtendToGroupRequest extendToGroupRequest);



}
