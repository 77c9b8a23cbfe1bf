/*
 * Implements chat over REST. Each operation logs, builds a request from the user name and auth
 * token held by the base class, enqueues it on a Retrofit client, and reports the result later to
 * the caller's callback from onResponse or onFailure. Two private converters turn server session
 * and message records into conversation and message objects, and both the one-to-one and group
 * fetches use them. The handle methods turn push notifications into listener calls by reading IDs
 * out of link paths. File upload and download wrap OkHttp bodies to report progress and return a
 * handle built around the Retrofit call.
 */
package com.welvovik.cpaas.mobile.messaging.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.welvovik.cpaas.mobile.messaging.AbstractConversation;
import com.welvovik.cpaas.mobile.messaging.AbstractMessagingService;
import com.welvovik.cpaas.mobile.messaging.CPaaSFetchResult;
import com.welvovik.cpaas.mobile.messaging.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.MessagingThreadDispatcher;
import com.welvovik.cpaas.mobile.messaging.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchConversationCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchConversationsCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessagesCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchOptions;
import com.welvovik.cpaas.mobile.messaging.api.Message;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatConversation;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroup;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroupParticipant;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatListener;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatMessageStatusListener;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatService;
import com.welvovik.cpaas.mobile.messaging.chat.api.DownloadCompleteListener;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchAllParticipantsForGroupCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchGroupCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchGroupsCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.FetchParticipantForGroupCallback;
import com.welvovik.cpaas.mobile.messaging.chat.api.TransferProgressListener;
import com.welvovik.cpaas.mobile.messaging.chat.api.TransferRequestHandle;
import com.welvovik.cpaas.mobile.messaging.chat.api.UploadCompleteListener;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatEventNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessage;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessageList;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessageNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatMessageStatusNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatParticipantStatusNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatSession;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatSessionDetails;
import com.welvovik.cpaas.mobile.messaging.chat.model.ChatSessionList;
import com.welvovik.cpaas.mobile.messaging.chat.model.FileUploadedAttributes;
import com.welvovik.cpaas.mobile.messaging.chat.model.FileUploadedObject;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformation;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInformationList;
import com.welvovik.cpaas.mobile.messaging.chat.model.GroupChatSessionInvitationNotification;
import com.welvovik.cpaas.mobile.messaging.chat.model.IsComposing;
import com.welvovik.cpaas.mobile.messaging.chat.model.Link;
import com.welvovik.cpaas.mobile.messaging.chat.model.NameValuePair;
import com.welvovik.cpaas.mobile.messaging.chat.model.OutboundChatMessage;
import com.welvovik.cpaas.mobile.messaging.chat.model.Participant;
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
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FileUploadResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.IsComposingRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.RejoinGroupRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.RejoinGroupResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.SendChatRequest;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.SendChatResponse;
import com.welvovik.cpaas.mobile.messaging.chat.model.rest.SetMessageStatusRequest;
import com.welvovik.cpaas.mobile.messaging.model.Attachment;
import com.welvovik.cpaas.mobile.messaging.model.AttachmentThumbnail;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestManager;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceInfo;
import com.welvovik.cpaas.mobile.utilities.services.ServiceSubscriptionCallback;
import com.welvovik.cpaas.mobile.utilities.services.ServiceUnsubscriptionCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one chat listener, one endpoints client and one receiver. userInfo, TAG, threadDispatcher,
 * the subscription counters and the token helpers used throughout come from the base class.
 */
public class ChatServiceImpl extends AbstractMessagingService implements ChatService, Service {

    /**
     * Set by setChatListener. The notification handlers below take their listener as a parameter
     * and do not read this field, so their caller decides which listener gets each event.
     */
    private ChatListener listener;
    private ChatEndpoints endpoints;
    /**
     * Built in the constructor from this service and the notification engine.
     */
    private ChatMessageReceiver chatMessageReceiver;

    /**
     * Constructor for chat service implementation.
     *
     * @param userInfo user information
     * @param engine   notification engine
     * @param info     service information
     */
    public ChatServiceImpl(UserInfo userInfo, NotificationEngine engine, ServiceInfo info) {
        super(userInfo, engine, info);
        TAG = "ChatServiceImpl";
        chatMessageReceiver = new ChatMessageReceiver(this, engine);
        threadDispatcher = MessagingThreadDispatcher.getInstance();
        // The endpoints client is fetched once here and shared by every chat and group REST call
        // in this class. Upload and download instead fetch their own service clients on each call.
        endpoints = RestManager.getInstance().getRestClient(ChatEndpoints.class);
    }

    @Override
    public void setChatListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * Get the chat listener
     *
     * @return chat listener
     */
    public ChatListener getChatListener() {
        return this.listener;
    }

    /**
     * Builds the object-upload address from the configured REST base and the current user name.
     * For a user named u, the result ends in /cpaas/nms/v1/chat/u/objects.
     */
    protected String getFileUploadUrl() {
        return Configuration.getInstance().getRESTUrl() + "/cpaas/nms/v1/chat/" + getUserName() + "/objects";
    }

    /**
     * Creates the conversation object locally without sending any request. The local party is the
     * user's services identity and the remote party is the given participant.
     */
    @Override
    public Conversation createConversation(String participant) {
        return new ChatConversationImpl(this, participant, userInfo.getServicesIdentity());
    }

    /**
     * Copies the session's remote address, plus the first, last and last-received message times,
     * last pull time, last text and length from its details, into a conversation owned by the
     * current user. The details object must be present, because its getters are called without a
     * check. fetchConversations, fetchConversation and the group session fetches all convert
     * through here.
     */
    private ChatConversationImpl chatSessionToChatConversation(ChatSession chatSession) {
        ChatSessionDetails chatSessionDetails = chatSession.getChatSessionDetails();
        return new ChatConversationImpl(this,
                chatSession.getRemoteAddress(),
                userInfo.getServicesIdentity(),
                chatSessionDetails.getFirstMessageTime(),
                chatSessionDetails.getLastMessageTime(),
                chatSessionDetails.getLastReceivedMessageTime(),
                chatSessionDetails.getLastPullTime(),
                chatSessionDetails.getLastText(),
                chatSessionDetails.getLength()
        );
    }

    @Override
    public OutboundMessage createMessage(String text) {
        return new OutboundMessage(text);
    }

    /**
     * Create inbound message
     *
     * @param sender      sender service user ID
     * @param destination destination service user ID
     * @param messageId   message ID
     * @param message     message text
     * @param timestamp   timestamp of sending message
     * @return instance of {@link InboundMessage}
     */
    public InboundMessage createInboundMessage(String sender, String destination,
                                               String messageId, String message, long timestamp) {
        return new InboundMessage(sender, destination, messageId, message, timestamp);
    }

    /**
     * Converts a server record into an outbound or inbound message according to xType. Any other
     * type returns null, and the list fetches drop those entries. The message ID is the last
     * slash-separated segment of the resource URL: for a/b/m42 it is m42. Because split drops
     * trailing empty strings, a URL ending in a slash still yields its last real segment.
     */
    private com.welvovik.cpaas.mobile.messaging.AbstractMessage convertChatMessage(ChatMessage chatMessage) {
        com.welvovik.cpaas.mobile.messaging.AbstractMessage newmsg;
        String type = chatMessage.getxType();
        String sender = chatMessage.getSenderAddress();
        String destination = chatMessage.getDestinationAddress();
        String messageId;
        String messageText = chatMessage.getText();
        // Server times are in seconds, and multiplying by 1000 gives milliseconds, so 1500 becomes
        // 1500000. The 1000L literal makes the product long arithmetic.
        long timestamp = chatMessage.getDateTime() * 1000L;
        String resourceURL = chatMessage.getResourceURL();
        String[] parts = resourceURL.split("/");
        messageId = parts[parts.length - 1];
        // Maps each participant address to its delivery status. If the report lists the same
        // address twice, the later entry overwrites the earlier one. When there is no report, the
        // message still gets an empty map, not null.
        Map<String, String> deliverStatusMap = new HashMap<>();
        if (chatMessage.getParticipantMessageStatusReportList() != null) {
            for (int i = 0; i < chatMessage.getParticipantMessageStatusReportList().size(); i++) {
                deliverStatusMap.put(chatMessage.getParticipantMessageStatusReportList().get(i).getAddress(),
                        chatMessage.getParticipantMessageStatusReportList().get(i).getStatus());
            }
        }

        // Switching on a String throws if it is null, so every record passed in must carry an
        // xType.
        switch (type) {
            case "outbound":
                newmsg = new OutboundMessage(messageId, messageText, timestamp);
                break;
            case "inbound":
                newmsg = new InboundMessage(messageId, messageText, timestamp);
                break;
            default:
                return null;
        }
        newmsg.setSenderAddress(sender);
        newmsg.setDestinationAddress(destination);
        newmsg.setStatus(chatMessage.getStatus());
        newmsg.setDeliverStatus(deliverStatusMap);

        //add attachment
        List<Attachment> attachments = chatMessage.getAttachments();
        // Only the first attachment is kept. It is rebuilt rather than passed through. The copy
        // takes the thumbnail's content type and link when a thumbnail exists, nulls otherwise,
        // and an empty string as the fifth constructor argument.
        if (attachments != null && attachments.size() > 0) {
            Attachment attachment = attachments.get(0);
            String contentType = attachment.getContentType();
            long size = attachment.getSize();
            String name = attachment.getName();
            String link = attachment.getLink();
            String thumbnailContentType = null;
            String thumbnailLink = null;
            AttachmentThumbnail thumbnail = attachment.getThumbnail();
            if (thumbnail != null) {
                thumbnailContentType = thumbnail.getContentType();
                thumbnailLink = thumbnail.getLink();
            }
            newmsg.attachFile(
                    new Attachment(name, size, contentType, link, "", thumbnailContentType, thumbnailLink));
        }

        return newmsg;
    }

    @Override
    public void fetchConversations(final FetchConversationsCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching all chat sessions for " + getUserName());
        Call<FetchAllChatSessionsResponse> call = endpoints.fetchAllChatSessions(getUserName(), getAuthToken());
        call.enqueue(new Callback<FetchAllChatSessionsResponse>() {
            @Override
            public void onResponse(Call<FetchAllChatSessionsResponse> call, Response<FetchAllChatSessionsResponse> response) {
                if (callback == null) return;
                // A non-success status fails and reports the HTTP code. A successful reply with no
                // body is treated as an empty list, not as an error.
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "fetchConversations failed with status " + response.code()));
                    return;
                }
                FetchAllChatSessionsResponse resp = response.body();
                if (resp == null) {
                    callback.onSuccess(new ArrayList<Conversation>());
                    return;
                }
                ChatSessionList chatSessionList = resp.getChatSessionList();
                List<ChatSession> chatSessions;
                chatSessions = chatSessionList.getChatSessions();
                List<Conversation> conversationsList = new ArrayList<>();
                // Sessions are converted in server order, and each becomes one conversation
                // through chatSessionToChatConversation.
                for (int i = 0; i < chatSessions.size(); i++) {
                    ChatSession chatSession = chatSessions.get(i);
                    ChatConversation chatConversation = chatSessionToChatConversation(chatSession);
                    conversationsList.add(chatConversation);
                }

                callback.onSuccess(conversationsList);
            }

            @Override
            public void onFailure(Call<FetchAllChatSessionsResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchConversation(String participant, final FetchConversationCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching chat session for " + getUserName() + ", participant " + participant);
        Call<FetchChatSessionResponse> call = endpoints.fetchChatSession(getUserName(), participant, getAuthToken());
        call.enqueue(new Callback<FetchChatSessionResponse>() {
            @Override
            public void onResponse(Call<FetchChatSessionResponse> call, Response<FetchChatSessionResponse> response) {
                // The status code is not checked here. Retrofit leaves body() null for error
                // statuses, so an error reply ends in the no-body failure below.
                if (callback == null) return;
                FetchChatSessionResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchConversation"));
                    return;
                }
                ChatSession chatSession = resp.getChatSession();
                ChatConversation chatConversation = chatSessionToChatConversation(chatSession);
                callback.onSuccess(chatConversation);
            }

            @Override
            public void onFailure(Call<FetchChatSessionResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void deleteConversation(AbstractConversation conversation, final MessagingCallback callback) {
        // The conversation's participant is the key the delete request uses to name the session.
        String participant = conversation.getParticipant();
        LogManager.log(LogLevel.INFO, TAG, "Deleting chat session for " + getUserName() + ", participant " + participant);
        Call<ResponseBody> call = endpoints.deleteChatSession(getUserName(), participant, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a success status counts as success; error statuses and transport failures
                // reach onFail.
                if (callback == null) return;
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "deleteConversation failed with status " + response.code()));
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
    public void fetchMessages(AbstractConversation conversation, FetchOptions fetchOptions, FetchCallback<List<Message>> callback) {
        String participant = conversation.getParticipant();
        LogManager.log(LogLevel.INFO, TAG, "Fetching all chat messages for " + getUserName() + ", participant " + participant);

        // A null options object is replaced with defaults, so the filter builder never receives
        // null. Whether a max filter is sent depends on the max those defaults carry.
        if (fetchOptions == null) {
            fetchOptions = new FetchOptions();
        }
        Map<String, String> searchFilter = getSearchFiltersByFetchOptions(fetchOptions);
        createFetchMessageRequest(participant, searchFilter, callback);
    }

    /**
     * Sends one page request. fetchMessages calls it first, and the continuation of each page that
     * has a next marker calls it again. Every page therefore shares the same participant and
     * filter map, and each page's callback is the one its caller supplied.
     */
    private void createFetchMessageRequest(String participant, Map<String, String> searchFilter, FetchCallback<List<Message>> callback) {
        Call<FetchAllChatMessagesResponse> call = endpoints.fetchMessages(getUserName(), participant, searchFilter, getAuthToken());
        call.enqueue(createFetchMessageCallBack(participant, searchFilter, callback));
    }

    @NotNull
    private Callback<FetchAllChatMessagesResponse> createFetchMessageCallBack(String participant, Map<String, String> searchFilter, FetchCallback<List<Message>> callback) {
        return new Callback<FetchAllChatMessagesResponse>() {
            @Override
            public void onResponse(Call<FetchAllChatMessagesResponse> call, Response<FetchAllChatMessagesResponse> response) {
                if (callback == null) return;
                FetchAllChatMessagesResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchMessages"));
                    return;
                }
                ChatMessageList chatMessageList = resp.getChatMessageList();
                List<ChatMessage> chatMessages = chatMessageList.getChatMessages();
                List<Message> messagesList = new ArrayList<>();
                for (int i = 0; i < chatMessages.size(); i++) {
                    Message msg = convertChatMessage(chatMessages.get(i));
                    if (msg != null)
                        messagesList.add(msg);
                }
                // The continuation writes next into the same filter map this page used. A max
                // filter from the first request therefore carries over, and each later page
                // replaces the previous marker. The continuation sends its page to the callback it
                // is given, not to the original one.
                if (resp.getChatMessageList().getNext() != null) {
                    callback.onSuccess(new CPaaSFetchResult<>(messagesList, callback1 -> {
                        searchFilter.put("next", resp.getChatMessageList().getNext());
                        createFetchMessageRequest(participant, searchFilter, callback1);
                    }));
                } else {
                    callback.onSuccess(new CPaaSFetchResult<>(messagesList));
                }

            }

            @Override
            public void onFailure(Call<FetchAllChatMessagesResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        };
    }

    @Override
    public void fetchMessage(AbstractConversation conversation, String messageID, final FetchMessageCallback callback) {
        String participant = conversation.getParticipant();
        LogManager.log(LogLevel.INFO, TAG, "Fetching chat message " + messageID + " for " + getUserName() + ", participant " + participant);
        Call<FetchChatMessageResponse> call = endpoints.fetchMessage(getUserName(), participant, messageID, getAuthToken());
        call.enqueue(new Callback<FetchChatMessageResponse>() {
            @Override
            public void onResponse(Call<FetchChatMessageResponse> call, Response<FetchChatMessageResponse> response) {
                // As in the other single fetches, an error status reaches this point with a null
                // body and is reported as a no-body failure.
                if (callback == null) return;
                FetchChatMessageResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchMessage"));
                    return;
                }
                // A record whose type is neither inbound nor outbound converts to null, and that
                // null is passed to onSuccess unchanged.
                Message msg = convertChatMessage(resp.getChatMessage());
                callback.onSuccess(msg);
            }

            @Override
            public void onFailure(Call<FetchChatMessageResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void deleteMessage(AbstractConversation conversation, String messageID, final MessagingCallback callback) {
        String participant = conversation.getParticipant();
        LogManager.log(LogLevel.INFO, TAG, "Deleting chat message for " + getUserName() +
                ", participant " + participant + ", messageID " + messageID);
        Call<ResponseBody> call = endpoints.deleteChatMessage(getUserName(), participant, messageID, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback == null) return;
                // Only a successful status counts as deleted. Other codes fail and report the HTTP
                // code.
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "deleteMessage failed with status " + response.code()));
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

    /**
     * Sends a one-to-one message. On success, it writes the server's message ID and a local send
     * time back into the same OutboundMessage, so the caller reads the ID from the message it
     * passed in once onSuccess runs.
     */
    void send(String participant, OutboundMessage message, MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Sending chat message to " + participant);
        SendChatRequest request = new SendChatRequest(message.getMessage());
        // When the message has more than one part, the second part's file is attached, and only
        // its name and file ID go into the request.
        if (message.getParts().size() > 1) {
            com.welvovik.cpaas.mobile.messaging.api.Attachment attachment = message.getParts().get(1).getFile();
            OutboundChatMessage chatMessage = request.getOutboundChatMessage();
            chatMessage.addAttachment(attachment.getName(), attachment.getFileID());
        }
        Call<SendChatResponse> call = endpoints.send(getUserName(), participant, getAuthToken(), request);
        call.enqueue(new Callback<SendChatResponse>() {
            @Override
            public void onResponse(Call<SendChatResponse> call, Response<SendChatResponse> response) {
                // Only status 201 counts as sent. Any other code, including other 2xx codes, fails
                // and leaves the message's ID and timestamp unchanged.
                if (response.code() != 201) {
                    if (callback != null) callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "Chat send failed"));
                    return;
                }
                SendChatResponse resp = response.body();
                if (resp == null) {
                    if (callback != null) callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for Chat send"));
                    return;
                }
                ChatMessage chatMessageResponse = resp.getChatMessage();
                String resourceURL = chatMessageResponse.getResourceURL();
                String[] parts = resourceURL.split("/");
                String messageId = parts[parts.length - 1];
                message.setMessageId(messageId);
                // The timestamp is the device clock at the moment the reply is handled, not a time
                // taken from the server.
                message.setTimestamp(System.currentTimeMillis());
                if (callback == null) return;
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<SendChatResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                // A transport failure marks the message with timestamp -1. A reply with a non-201
                // status does not set this marker.
                message.setTimestamp(-1);
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Turns a chat push into at most one listener call. A chat message is delivered as inbound or
     * outbound. Without a message, a composing state is reported. A push with neither, or with a
     * message of another type, makes no call.
     */
    void handleChatMessageNotification(ChatMessageNotification notification, ChatListener listener) {
        ChatMessage chatMessage = notification.getChatMessage();
        IsComposing isComposing = notification.getIsComposing();

        // The first link is read before either branch runs, so even a composing-only push must
        // carry at least one link. The message ID is the last segment of that link's href.
        Link link = notification.getLinks().get(0);
        String href = link.getHref();
        String[] parts = href.split("/");

        if (chatMessage != null) {
            String type = chatMessage.getxType();
            String sender = chatMessage.getSenderAddress();
            String destination = chatMessage.getDestinationAddress();
            String messageId = parts[parts.length - 1];
            // The segment at index 5 decides the kind. A leading slash makes the first split
            // element empty, so for /a/b/c/d/group/x index 5 is group and the message is marked
            // group. Any other value marks it oneToOne. An href with fewer than six elements
            // throws here.
            String messageType = parts[5].equals("group") ? "group" : "oneToOne";
            String text = chatMessage.getText();
            long timestamp = chatMessage.getDateTime() * 1000L;
            List<Attachment> attachments = chatMessage.getAttachments();

            switch (type) {
                case "inbound":
                    InboundMessage inboundMessage = new InboundMessage(sender, destination, messageId, text, timestamp, messageType);
                    if (attachments != null && attachments.size() > 0) {
                        // In this path the first attachment is passed through as received, whereas
                        // convertChatMessage builds a new one.
                        inboundMessage.attachFile(attachments.get(0));
                    }
                    listener.inboundChatMessageReceived(inboundMessage);
                    break;
                case "outbound":
                    // Outbound pushes are built without the message-type argument that inbound
                    // pushes receive.
                    OutboundMessage outboundMessage = new OutboundMessage(sender, destination, messageId, text, timestamp);
                    if (attachments != null && attachments.size() > 0) {
                        outboundMessage.attachFile(attachments.get(0));
                    }
                    listener.outboundChatMessageSent(outboundMessage);
                    break;
            }
        } else if (isComposing != null) {
            // A composing update reports the sender, its state string and the last-active value
            // unchanged.
            String participant = isComposing.getSenderAddress();
            String state = isComposing.getState();
            long lastActive = isComposing.getLastActive();
            listener.isComposingReceived(participant, state, lastActive);
        }
    }

    /**
     * Makes one delivery-status callback for each link, all with the notification's single status.
     * In each href the message ID is the last segment and the participant is the fourth from last:
     * for a/P/s1/s2/M these are P and M. Each href needs at least four segments.
     */
    void handleChatMessageStatusNotification(ChatMessageStatusNotification notification, ChatListener listener) {
        String participant;
        List<Link> links = notification.getLinks();
        for (Link link : links) {
            String href = link.getHref();
            String[] parts = href.split("/");
            participant = parts[parts.length - 4];
            if (participant == null) return;
            String messageID = parts[parts.length - 1];
            String deliveryStatus = notification.getStatus();

            listener.chatDeliveryStatusChanged(deliveryStatus, messageID, participant);
        }
    }

    /**
     * Reports each listed participant together with that participant's own status. A null first
     * link ends handling before any callback. Otherwise the last segment of its href is read as
     * the group ID.
     */
    void handleChatParticipantStatusNotification(ChatParticipantStatusNotification notification, ChatListener listener) {
        String groupId;
        List<Link> links = notification.getLinks();
        Link link = links.get(0); //groupId
        if (link == null) return;
        String href = link.getHref();
        String[] parts = href.split("/");
        groupId = parts[parts.length - 1];
        // One status callback is made per participant, with that participant's new status.
        for (ChatGroupParticipant chatGroupParticipant : notification.getParticipants()) {
            listener.chatParticipantStatusChanged(chatGroupParticipant, chatGroupParticipant.getStatus());
        }
    }

    /**
     * Copies the invited participant list and reports it with the group name and the group ID,
     * which is the last segment of the first link's href. A null first link produces no callback.
     */
    void handleGroupChatSessionInvitationNotification(GroupChatSessionInvitationNotification notification, ChatListener listener) {
        String groupId;
        List<ChatGroupParticipant> chatGroupParticipants = new ArrayList<>();
        chatGroupParticipants.addAll(notification.getParticipantList());
        String groupName = notification.getName();
        List<Link> links = notification.getLinks();
        Link link = links.get(0); //groupId
        if (link != null) {
            String href = link.getHref();
            String[] parts = href.split("/");
            groupId = parts[parts.length - 1];
            listener.groupChatSessionInvitation(chatGroupParticipants, groupId, groupName);
        }
    }

    /**
     * Passes the event type and description to the listener with the group ID taken from the last
     * segment of the first link. A null first link produces no callback.
     */
    void handleChatEventNotification(ChatEventNotification notification, ChatListener listener) {
        String groupId;
        String description = notification.getEventDescription();
        String type = notification.getEventType();
        List<Link> links = notification.getLinks();
        Link link = links.get(0); //groupId
        if (link != null) {
            String href = link.getHref();
            String[] parts = href.split("/");
            groupId = parts[parts.length - 1];
            listener.groupChatEventNotification(groupId, type, description);
        }
    }

    /**
     * Registers for chat notifications on the given channel. The callback is required: without
     * one, the method logs an error and sends nothing.
     */
    @Override
    public void subscribe(final String channelId, final ServiceSubscriptionCallback callback) {
        if (callback == null) {
            LogManager.log(LogLevel.ERROR, TAG, "Callback must be specified for subscribing to services");
            return;
        }

        // The shared counters are reset for exactly one outstanding request, so each subscribe
        // call restarts the count.
        subscriptionCount.set(1);
        subscriptionFailures.set(0);
        LogManager.log(LogLevel.INFO, TAG, "Sending chatNotificationSubscriptionRequest");
        ChatNotificationSubscriptionRequest request = new ChatNotificationSubscriptionRequest(channelId, getClientCorrelator());
        Call<ResponseBody> call = endpoints.subscribe(getUserName(), getAuthToken(), request);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit delivers every HTTP reply here, whatever its status. Once the single
                // pending request completes and no failure has been counted, success is reported.
                if (subscriptionCount.decrementAndGet() == 0) {
                    if (subscriptionFailures.get() == 0) {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                // getAndIncrement lets only the first failure report onFail. A failed request
                // never reaches onResponse, so one subscribe call never produces both onSuccess
                // and onFail.
                boolean firstFailure = subscriptionFailures.getAndIncrement() == 0;
                subscriptionCount.decrementAndGet();
                if (firstFailure) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
                }
            }
        });
    }

    @Override
    public void unsubscribe(final ServiceUnsubscriptionCallback callback) {
    }

    /**
     * Sends the composing state to one participant. Any HTTP reply counts as success; only a
     * transport failure reaches onFail.
     */
    void sendComposingStatus(String participant, boolean isActive, final MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Sending isComposing(" + isActive + ") to " + participant);
        IsComposingRequest request = new IsComposingRequest(isActive);
        Call<ResponseBody> call = endpoints.sendIsComposing(getUserName(), participant, getAuthToken(), request);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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

    /**
     * Retrofit leaves the body null for error statuses, so an error reply fails with the no-body
     * message. Otherwise, the status string of the message status report is passed to the
     * listener.
     */
    @Override
    public void getChatMessageStatus(String messageID, String participant, final ChatMessageStatusListener listener) {
        LogManager.log(LogLevel.INFO, TAG, "Getting chat message status for participant:" + participant + ", messageID:" + messageID);
        Call<ChatMessageStatusResponse> call = endpoints.getChatMessageStatus(getUserName(), participant, messageID, getAuthToken());
        call.enqueue(new Callback<ChatMessageStatusResponse>() {
            @Override
            public void onResponse(Call<ChatMessageStatusResponse> call, Response<ChatMessageStatusResponse> response) {
                if (listener == null) return;
                ChatMessageStatusResponse resp = response.body();
                if (resp == null) {
                    listener.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for getChatMessageStatus"));
                    return;
                }
                listener.onSuccess(resp.getMessageStatusReport().getStatus());
            }

            @Override
            public void onFailure(Call<ChatMessageStatusResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (listener == null) return;
                listener.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Always sets the status to Displayed. The reply status is not checked, so any reply reports
     * success.
     */
    void setChatMessageDisplayed(String participant, String messageID, final MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Setting chat message displayed for participant:" + participant + ", messageID:" + messageID);
        SetMessageStatusRequest request = new SetMessageStatusRequest("Displayed");
        Call<ResponseBody> call = endpoints.setChatMessageDisplayed(getUserName(), participant, messageID, getAuthToken(), request);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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

    /**
     * Streams the content behind a URI into an upload body and reports progress on the main
     * thread. The length is read once at construction from the provider's size column. If the
     * query returns no cursor, the length stays -1, which OkHttp treats as unknown.
     */
    private class UploadRequestBody extends RequestBody {

        private final Uri uri;
        private final MediaType contentType;
        private final ContentResolver contentResolver;
        private final TransferProgressListener progressCallback;
        private long contentLength = -1L;

        private static final int BUFFER_SIZE = 4096;

        UploadRequestBody(final Uri uri, final MediaType contentType,
                          final ContentResolver contentResolver, final TransferProgressListener progressCallback) {
            this.uri = uri;
            this.contentType = contentType;
            this.contentResolver = contentResolver;
            this.progressCallback = progressCallback;
            Cursor returnCursor = contentResolver.query(uri, null, null, null, null);
            if (returnCursor != null) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                returnCursor.moveToFirst();
                this.contentLength = returnCursor.getLong(sizeIndex);
                returnCursor.close();
            }
        }

        @Override
        public MediaType contentType() {
            return this.contentType;
        }

        @Override
        public long contentLength() {
            return this.contentLength;
        }

        @Override
        public void writeTo(@NotNull BufferedSink sink) throws IOException {
            // Copies the content in 4096-byte chunks. Each chunk's progress is posted before that
            // chunk is added to the total. For a 10000-byte file, the listener therefore sees 0,
            // 4096 and 8192, each against a total of 10000. Posting through a main-looper Handler
            // runs the listener on the main thread rather than on the thread writing the request.
            byte[] buffer = new byte[BUFFER_SIZE];
            long uploaded = 0L;
            try (FileInputStream in = (FileInputStream) contentResolver.openInputStream(uri)) {
                Handler handler = new Handler(Looper.getMainLooper());
                if (in != null) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // The lambda needs an effectively final copy of the total, because the
                        // loop keeps changing uploaded after the post is queued.
                        long finalUploaded = uploaded;
                        handler.post(() -> this.progressCallback.reportProgress(finalUploaded, contentLength));
                        uploaded += read;
                        sink.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /**
     * Uploads the file behind a content URI as one multipart part and returns a handle for the
     * enqueued call. It returns null without sending when either listener is null or the resolver
     * has no MIME type for the URI. The part's field name and file name are a random UUID plus the
     * extension mapped from the MIME type, for example a UUID followed by .jpg for image/jpeg.
     */
    @Override
    public TransferRequestHandle uploadAttachment(Uri fileUri, TransferProgressListener transferProgressListener,
                                            UploadCompleteListener uploadCompleteListener) {
        if (transferProgressListener == null) {
            Log.e(TAG, "transferProgressListener is NULL");
            return null;
        }

        if (uploadCompleteListener == null) {
            Log.e(TAG, "uploadCompleteListener is NULL");
            return null;
        }

        ContentResolver contentResolver = Globals.getApplicationContext().getContentResolver();
        String mimeType = contentResolver.getType(fileUri);
        if (mimeType == null) {
            return null;
        }

        MimeTypeMap mm = MimeTypeMap.getSingleton();
        String extension = mm.getExtensionFromMimeType(mimeType);
        String uuid = UUID.randomUUID().toString();
        String name = uuid + "." + extension;

        UploadRequestBody uploadRequestBody = new UploadRequestBody(fileUri, MediaType.parse(mimeType),
                contentResolver, transferProgressListener);
        MultipartBody.Part body = MultipartBody.Part.createFormData(name, name, uploadRequestBody);

        // The upload service client is fetched on each call, so uploads do not use the endpoints
        // client from the constructor.
        FileUploadService fileUploadService = RestManager.getInstance().getRestClient(FileUploadService.class);
        Call<FileUploadResponse> call = fileUploadService.upload(getUserName(), getAuthToken(), body);
        call.enqueue(new Callback<FileUploadResponse>() {
            @Override
            public void onResponse(@NotNull Call<FileUploadResponse> call, @NotNull Response<FileUploadResponse> response) {
                FileUploadResponse resp = response.body();
                // A null body, which is also what Retrofit gives for an error status, is reported
                // as Empty response.
                if (resp == null) {
                    uploadCompleteListener.uploadFail("Empty response");
                    return;
                }
                FileUploadedObject obj = resp.getObject();
                FileUploadedAttributes attributes = obj.getAttributes();
                List<NameValuePair> attributeList = attributes.getAttributeList();
                String fileID = null, link = null, name = null;
                long size = 0;
                // Each known attribute name fills one field, and unknown names are skipped. A size
                // is parsed only when its value is non-empty and otherwise stays 0. The MIME type
                // stored in the attachment comes from the resolver, not from the server.
                for (NameValuePair pair: attributeList) {
                    switch (pair.getName()) {
                        case "x-id":
                            fileID = pair.getValue();
                            break;
                        case "link":
                            link = pair.getValue();
                            break;
                        case "size":
                            if (pair.getValue().length() > 0)
                                size = Long.parseLong(pair.getValue());
                            break;
                        case "name":
                            name = pair.getValue();
                            break;
                    }
                }
                Attachment attachment = new Attachment(name, size, mimeType, link, fileID);
                uploadCompleteListener.uploadSuccess(attachment);
            }

            @Override
            public void onFailure(@NotNull Call<FileUploadResponse> call, @NotNull Throwable t) {
                String msg;
                // A cancelled call also arrives in onFailure. Checking isCanceled gives it a fixed
                // message instead of the exception's text.
                if (call.isCanceled()) {
                    msg = "Request was cancelled";
                } else {
                    msg = t.getMessage();
                }

                Log.e(TAG, msg);
                uploadCompleteListener.uploadFail(msg);
            }
        });

        // The handle wraps the same call that was enqueued, so anything done through it applies to
        // the upload already in progress.
        return new TransferRequestHandleImpl(call);
    }

    /**
     * Wraps a response body so that every read from it reports the number of bytes consumed so
     * far. Length and content type are delegated to the wrapped body.
     */
    private class DownloadResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final TransferProgressListener progressCallback;
        private BufferedSource bufferedSource;

        DownloadResponseBody(ResponseBody responseBody, TransferProgressListener progressCallback) {
            this.responseBody = responseBody;
            this.progressCallback = progressCallback;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is created on first use and then cached. Every caller of
            // source() reads the same stream, and the running total never restarts.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytes = 0L;
                @Override
                public long read(@NotNull Buffer sink, long byteCount) throws IOException {
                    // At end of stream the read returns -1. That adds nothing to the total, but
                    // progress is reported once more with the final total. The total is compared
                    // against contentLength, which OkHttp gives as -1 when the server sends no
                    // length.
                    long bytes = super.read(sink, byteCount);
                    totalBytes += (bytes != -1) ? bytes : 0;
                    progressCallback.reportProgress(totalBytes, contentLength());
                    return bytes;
                }
            };
        }
    }


    /**
     * Downloads a URL to folder + filename and returns a handle for the enqueued call. It returns
     * null without sending when either listener is null. The path is a plain string join, so
     * folder needs a trailing separator: downloads/ plus a.jpg gives downloads/a.jpg, while
     * downloads plus a.jpg gives downloadsa.jpg.
     */
    @Override
    public TransferRequestHandle downloadAttachment(String url, String folder, String filename,
                                                    TransferProgressListener transferProgressListener,
                                                    DownloadCompleteListener downloadCompleteListener) {
        LogManager.log(LogLevel.INFO, TAG, "Downloading " + url + " to " + folder + filename);

        if (transferProgressListener == null) {
            Log.e(TAG, "transferProgressListener is NULL");
            return null;
        }

        if (downloadCompleteListener == null) {
            Log.e(TAG, "downloadCompleteListener is NULL");
            return null;
        }
        // The interceptor replaces each response body from this client with the progress-reporting
        // wrapper. Progress is therefore counted as onResponse reads the body.
        Interceptor interceptor = new Interceptor() {
            @NotNull
            @Override
            public okhttp3.Response intercept(@NotNull Chain chain) throws IOException {

                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse.body(), transferProgressListener))
                        .build();

            }
        };

        FileDownloadService fileDownloadService = RestManager.getInstance()
                .getRestClient(FileDownloadService.class, interceptor);
        // Authorization is the word Bearer plus the user's access token, built here directly and
        // not taken from getAuthToken.
        Call<ResponseBody> call = fileDownloadService.download(url, "Bearer " + userInfo.getAccessToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                ResponseBody body = response.body();

                // The folder is created if it does not exist before the body is checked, so a
                // folder that cannot be created is reported first, even when the body is empty.
                File directory = new File(folder);
                if (!directory.exists() && !directory.mkdirs()) {
                    String msg = "Unable to create folder: " + folder;
                    Log.e(TAG, msg);
                    downloadCompleteListener.downloadFail(msg);
                    return;
                }
                if (body == null) {
                    String msg = "Empty body in response";
                    Log.e(TAG, msg);
                    downloadCompleteListener.downloadFail(msg);
                    return;
                }
                // The body is copied one byte at a time, and each read pulls through the
                // progress-reporting source. Success reports the full joined path, and only after
                // both streams are closed.
                try {
                    InputStream in = body.byteStream();
                    FileOutputStream out = new FileOutputStream(folder + filename);
                    int c;
                    while ((c=in.read()) != -1) {
                        out.write(c);
                    }
                    in.close();
                    out.close();
                    downloadCompleteListener.downloadSuccess(folder + filename);
                } catch (IOException e) {
                    // Any I/O error while copying is logged, and the listener receives a fixed
                    // failure message.
                    Log.e(TAG, e.getMessage());
                    String msg = "File downloaded error";
                    downloadCompleteListener.downloadFail(msg);
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                String msg;
                if (call.isCanceled()) {
                    msg = "Request was cancelled";
                } else {
                    msg = t.getMessage();
                }

                Log.e(TAG, msg);
                downloadCompleteListener.downloadFail(msg);
            }
        });

        return new TransferRequestHandleImpl(call);
    }

    /**
     * Lists the groups. For each group in which the current user appears as a participant, it
     * records whether that entry's status is exactly Connected and whether the user is an admin.
     * Every group is returned whether or not it was marked.
     */
    @Override
    public void fetchAllGroups(FetchGroupsCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching all groups: user=" + getUserName());
        Call<FetchAllGroupsResponse> call = endpoints.fetchAllGroups(getUserName(), getAuthToken());
        call.enqueue(new Callback<FetchAllGroupsResponse>() {
            @Override
            public void onResponse(Call<FetchAllGroupsResponse> call, Response<FetchAllGroupsResponse> response) {
                if (callback == null) return;
                // A non-success status fails and reports the HTTP code. A successful reply without
                // a body gives an empty list.
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "fetchAllGroups failed with status " + response.code()));
                    return;
                }
                FetchAllGroupsResponse resp = response.body();
                if (resp == null) {
                    callback.onSuccess(new ArrayList<ChatGroup>());
                    return;
                }
                GroupChatSessionInformationList groupChatSessionInformationList = resp.getGroupChatSessionInformationList();
                List<GroupChatSessionInformation> groups = groupChatSessionInformationList.getGroups();
                List<ChatGroup> groupList = new ArrayList<>();
                for (ChatGroup cg : groups) {
                    List<ChatGroupParticipant> participants = cg.getChatGroupParticipants();
                    for (ChatGroupParticipant cp : participants) {
                        if (cp.getAddress().equals(userInfo.getServicesIdentity())) {
                            GroupChatSessionInformation groupChatSessionInformation;
                            // The loop handles each element as ChatGroup. The cast restores the
                            // GroupChatSessionInformation type that the parsed list holds, so the
                            // connected and admin flags can be set.
                            groupChatSessionInformation = (GroupChatSessionInformation) cg;
                            groupChatSessionInformation.setConnected(cp.getStatus().equals("Connected"));
                            groupChatSessionInformation.setAdmin(cp.isAdmin());
                        }
                    }
                    groupList.add(cg);
                }
                callback.onSuccess(groupList);
            }

            @Override
            public void onFailure(Call<FetchAllGroupsResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchGroup(String groupId, FetchGroupCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching group: groupId=" + groupId + ", user=" + getUserName());
        Call<FetchGroupResponse> call = endpoints.fetchGroup(getUserName(), groupId, getAuthToken());
        call.enqueue(new Callback<FetchGroupResponse>() {
            @Override
            public void onResponse(Call<FetchGroupResponse> call, Response<FetchGroupResponse> response) {
                if (callback == null) return;
                FetchGroupResponse resp = response.body();
                // A missing body, which is also what Retrofit gives for an error status, is passed
                // to onSuccess as a null group, not reported as a failure.
                if (resp == null) {
                    callback.onSuccess(null);
                    return;
                }
                GroupChatSessionInformation group = resp.getGroupChatSessionInformation();
                callback.onSuccess(group);
            }

            @Override
            public void onFailure(Call<FetchGroupResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void createGroup(String subject, String image, String groupName, boolean isOpen,
                            List<ChatGroupParticipant> participants, FetchGroupCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Creating group: groupName=" + groupName +
                ", subject=" + subject + ", user=" + getUserName());
        // isOpen is sent as open or closed. Only the supplied participants are added, each with
        // its address and admin flag, and the list must not be null.
        CreateGroupRequest request = new CreateGroupRequest(subject, image, groupName, isOpen ? "open" : "closed");
        GroupChatSessionInformation groupChatSessionInformation = request.getGroupChatSessionInformation();
        for (ChatGroupParticipant p : participants) {
            groupChatSessionInformation.addParticipant(p.getAddress(), p.isAdmin());
        }
        Call<CreateGroupResponse> call = endpoints.createGroup(getUserName(), getAuthToken(), request);
        call.enqueue(new Callback<CreateGroupResponse>() {
            @Override
            public void onResponse(Call<CreateGroupResponse> call, Response<CreateGroupResponse> response) {
                if (callback == null) return;
                CreateGroupResponse resp = response.body();
                // As in fetchGroup, a missing body, including one after an error status, produces
                // onSuccess with null.
                if (resp == null) {
                    callback.onSuccess(null);
                    return;
                }
                GroupChatSessionInformation group = resp.getGroupChatSessionInformation();
                callback.onSuccess(group);
            }

            @Override
            public void onFailure(Call<CreateGroupResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void deleteGroup(String groupId, MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Deleting group: groupId=" + groupId + ", user=" + getUserName());
        Call<ResponseBody> call = endpoints.deleteGroup(getUserName(), groupId, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback == null) return;
                // Only a successful status counts as deleted. Other codes fail and report the HTTP
                // code.
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "deleteGroup failed with status " + response.code()));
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
    public void fetchAllParticipantsForGroup(String groupId, FetchAllParticipantsForGroupCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching all participants: groupId=" + groupId + ", user=" + getUserName());
        Call<FetchAllParticipantsForGroupResponse> call = endpoints.fetchAllParticipantsForGroup(getUserName(), groupId, getAuthToken());
        call.enqueue(new Callback<FetchAllParticipantsForGroupResponse>() {
            @Override
            public void onResponse(Call<FetchAllParticipantsForGroupResponse> call, Response<FetchAllParticipantsForGroupResponse> response) {
                if (callback == null) return;
                FetchAllParticipantsForGroupResponse resp = response.body();
                // A missing body is passed on as a null list, not reported as a failure.
                if (resp == null) {
                    callback.onSuccess(null);
                    return;
                }
                List<Participant> participants = resp.getParticipantList().getParticipants();
                List<ChatGroupParticipant> chatGroupParticipants = new ArrayList<>();
                //convert list
                chatGroupParticipants.addAll(participants);
                callback.onSuccess(chatGroupParticipants);
            }

            @Override
            public void onFailure(Call<FetchAllParticipantsForGroupResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchParticipantForGroup(String groupId, String participantId, FetchParticipantForGroupCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching participant: groupId=" + groupId + ", participantId=" + participantId
                + ", user=" + getUserName());
        Call<FetchParticipantForGroupResponse> call = endpoints.fetchParticipantForGroup(getUserName(), groupId, participantId, getAuthToken());
        call.enqueue(new Callback<FetchParticipantForGroupResponse>() {
            @Override
            public void onResponse(Call<FetchParticipantForGroupResponse> call, Response<FetchParticipantForGroupResponse> response) {
                if (callback == null) return;
                FetchParticipantForGroupResponse resp = response.body();
                // A missing body is passed on as a null participant, not reported as a failure.
                if (resp == null) {
                    callback.onSuccess(null);
                    return;
                }
                ChatGroupParticipant participant = resp.getParticipant();
                callback.onSuccess(participant);
            }

            @Override
            public void onFailure(Call<FetchParticipantForGroupResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void addParticipantToGroup(String groupId, String participantId, MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Adding participant to group: groupId=" + groupId + ", participantId=" + participantId
                + ", user=" + getUserName());
        AddParticipantToGroupRequest request = new AddParticipantToGroupRequest(participantId);
        Call<AddParticipantToGroupResponse> call = endpoints.addParticipantToGroup(getUserName(), groupId, getAuthToken(), request);
        call.enqueue(new Callback<AddParticipantToGroupResponse>() {
            @Override
            public void onResponse(Call<AddParticipantToGroupResponse> call, Response<AddParticipantToGroupResponse> response) {
                if (callback == null) return;
                AddParticipantToGroupResponse resp = response.body();
                // Success requires a parsed body. An error status leaves the body null, so it
                // fails here with the no-body message.
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for addParticipantToGroup"));
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<AddParticipantToGroupResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void removeParticipantFromGroup(String groupId, String participantId, MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Removing participant from group: groupId=" + groupId + ", participantId=" + participantId
                + ", user=" + getUserName());
        Call<ResponseBody> call = endpoints.removeParticipantFromGroup(getUserName(), groupId, participantId, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback == null) return;
                // Only a successful status counts as removed. Other codes fail and report the HTTP
                // code.
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "removeParticipantFromGroup failed with status " + response.code()));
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
    public void acceptGroupInvitation(String groupId, MessagingCallback callback) {
        // Accepting sets the current user's own participant status to Connected, using the
        // services identity as the participant ID. The reply status is not checked.
        String participantId = userInfo.getServicesIdentity();
        LogManager.log(LogLevel.INFO, TAG, "Accepting group invitation: groupId=" + groupId + ", participantId=" + participantId
                + ", user=" + getUserName());
        AcceptGroupInvitationRequest request = new AcceptGroupInvitationRequest("Connected");
        Call<ResponseBody> call = endpoints.acceptGroupInvitation(getUserName(), groupId, participantId, getAuthToken(), request);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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
    public void declineGroupInvitation(String groupId, MessagingCallback callback) {
        // Declines using the current user's services identity as the participant. Only a
        // successful status counts as declined.
        String participantId = userInfo.getServicesIdentity();
        LogManager.log(LogLevel.INFO, TAG, "Declining group invitation: groupId=" + groupId + ", participantId=" + participantId
                + ", user=" + getUserName());
        Call<ResponseBody> call = endpoints.declineGroupInvitation(getUserName(), groupId, participantId, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback == null) return;
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "declineGroupInvitation failed with status " + response.code()));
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
    public void leaveGroup(String groupId, MessagingCallback callback) {
        // Leaves using the current user's services identity as the participant. Other codes fail
        // and report the HTTP code.
        String participantId = userInfo.getServicesIdentity();
        LogManager.log(LogLevel.INFO, TAG, "Leaving group: groupId=" + groupId + ", participantId=" + participantId
                + ", user=" + getUserName());
        Call<ResponseBody> call = endpoints.leaveGroup(getUserName(), groupId, participantId, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback == null) return;
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "leaveGroup failed with status " + response.code()));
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
    public void rejoinGroup(String groupId, MessagingCallback callback) {
        // The user's own identity goes in the request body rather than in the path. Any HTTP reply
        // counts as success.
        String participantId = userInfo.getServicesIdentity();
        LogManager.log(LogLevel.INFO, TAG, "Rejoining group: groupId=" + groupId + ", user=" + getUserName());
        RejoinGroupRequest request = new RejoinGroupRequest(participantId);
        Call<RejoinGroupResponse> call = endpoints.rejoinGroup(getUserName(), groupId, getAuthToken(), request);
        call.enqueue(new Callback<RejoinGroupResponse>() {
            @Override
            public void onResponse(Call<RejoinGroupResponse> call, Response<RejoinGroupResponse> response) {
                if (callback == null) return;
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<RejoinGroupResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Works like send, but for a group. Only status 201 succeeds, the message ID is the last
     * segment of the resource URL, the timestamp is device time, and a transport failure sets -1.
     */
    void sendGroupChatMessage(String groupId, OutboundMessage message, MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Sending group chat message: groupId=" + groupId + ", user=" + getUserName());
        // Before the request is sent, the local message's sender address is set to the user's
        // given name, not to the services identity.
        message.setSenderAddress(userInfo.getGivenName());
        SendChatRequest request = new SendChatRequest(message.getMessage());
        if (message.getParts().size() > 1) {
            com.welvovik.cpaas.mobile.messaging.api.Attachment attachment = message.getParts().get(1).getFile();
            OutboundChatMessage chatMessage = request.getOutboundChatMessage();
            chatMessage.addAttachment(attachment.getName(), attachment.getFileID());
        }
        Call<SendChatResponse> call = endpoints.sendGroupChatMessage(getUserName(), groupId, getAuthToken(), request);
        call.enqueue(new Callback<SendChatResponse>() {
            @Override
            public void onResponse(Call<SendChatResponse> call, Response<SendChatResponse> response) {
                if (response.code() != 201) {
                    if (callback != null) callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "sendGroupChatMessage failed"));
                    return;
                }
                SendChatResponse resp = response.body();
                if (resp == null) {
                    if (callback != null) callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for sendGroupChatMessage"));
                    return;
                }
                ChatMessage chatMessageResponse = resp.getChatMessage();
                String resourceURL = chatMessageResponse.getResourceURL();
                String[] parts = resourceURL.split("/");
                String messageID = parts[parts.length - 1];
                message.setMessageId(messageID);
                message.setTimestamp(System.currentTimeMillis());
                if (callback == null) return;
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<SendChatResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                message.setTimestamp(-1);
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Sends the composing state to the group. Any reply counts as success, and only a transport
     * failure reaches onFail.
     */
    void sendGroupChatComposing(String groupId, boolean isActive, MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Sending group chat message: groupId=" + groupId + ", isActive=" + isActive
                + ", user=" + getUserName());
        IsComposingRequest request = new IsComposingRequest(isActive);
        Call<ResponseBody> call = endpoints.sendGroupChatIsComposing(getUserName(), groupId, getAuthToken(), request);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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

    /**
     * Works like getChatMessageStatus, but for one participant in a group. An error status gives a
     * null body and fails with the no-body message.
     */
    @Override
    public void fetchGroupChatMessageStatusForParticipant(String groupId, String messageId,
                                                          String participantId, ChatMessageStatusListener listener) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching group chat message status for participant: groupId=" + groupId +
                ", participantId=" + participantId + ", messageId=" + messageId  + ", user=" + getUserName());
        Call<ChatMessageStatusResponse> call = endpoints.fetchGroupChatMessageStatusForParticipant(
                getUserName(), groupId, messageId, participantId, getAuthToken());
        call.enqueue(new Callback<ChatMessageStatusResponse>() {
            @Override
            public void onResponse(Call<ChatMessageStatusResponse> call, Response<ChatMessageStatusResponse> response) {
                if (listener == null) return;
                ChatMessageStatusResponse resp = response.body();
                if (resp == null) {
                    listener.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for getChatMessageStatus"));
                    return;
                }
                listener.onSuccess(resp.getMessageStatusReport().getStatus());
            }

            @Override
            public void onFailure(Call<ChatMessageStatusResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (listener == null) return;
                listener.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Marks the message Displayed for the current user's own services identity, not for a chosen
     * participant. Any reply counts as success.
     */
    void setGroupChatMessageStatusForParticipant(String groupId, String messageId,
                                                  MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Setting group chat message status for participant: groupId=" + groupId +
                ", participantId=" + userInfo.getServicesIdentity() + ", messageId=" + messageId + ", user=" + getUserName());
        SetMessageStatusRequest request = new SetMessageStatusRequest("Displayed");
        Call<ResponseBody> call = endpoints.setGroupChatMessageStatusForParticipant(
                getUserName(), groupId, messageId, userInfo.getServicesIdentity(), getAuthToken(), request);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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
    public void fetchAllGroupChatSessions(FetchConversationsCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching all group chat sessions: user=" + getUserName());
        Call<FetchAllChatSessionsResponse> call = endpoints.fetchAllGroupChatSessions(getUserName(), getAuthToken());
        call.enqueue(new Callback<FetchAllChatSessionsResponse>() {
            @Override
            public void onResponse(Call<FetchAllChatSessionsResponse> call, Response<FetchAllChatSessionsResponse> response) {
                // Unlike fetchConversations, the status is not checked here. An error reply has a
                // null body and therefore yields an empty list reported as success.
                if (callback == null) return;
                FetchAllChatSessionsResponse resp = response.body();
                if (resp == null) {
                    callback.onSuccess(new ArrayList<Conversation>());
                    return;
                }
                ChatSessionList chatSessionList = resp.getChatSessionList();
                List<ChatSession> chatSessions = chatSessionList.getChatSessions();
                List<Conversation> conversationsList = new ArrayList<>();
                for (int i = 0; i < chatSessions.size(); i++) {
                    ChatSession chatSession = chatSessions.get(i);
                    ChatConversation chatConversation = chatSessionToChatConversation(chatSession);
                    conversationsList.add(chatConversation);
                }
                callback.onSuccess(conversationsList);
            }

            @Override
            public void onFailure(Call<FetchAllChatSessionsResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchGroupChatSession(String groupId, FetchConversationCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching group chat session: groupId=" + groupId + ", user=" + getUserName());
        Call<FetchChatSessionResponse> call = endpoints.fetchGroupChatSession(getUserName(), groupId, getAuthToken());
        call.enqueue(new Callback<FetchChatSessionResponse>() {
            @Override
            public void onResponse(Call<FetchChatSessionResponse> call, Response<FetchChatSessionResponse> response) {
                if (callback == null) return;
                FetchChatSessionResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchConversation"));
                    return;
                }
                ChatSession chatSession = resp.getChatSession();
                ChatConversationImpl chatConversation = chatSessionToChatConversation(chatSession);
                // The converted conversation takes the group ID as its participant. The group
                // message methods below read getParticipant as the group ID, so passing this
                // conversation to them targets this group.
                chatConversation.setParticipant(groupId);
                callback.onSuccess(chatConversation);
            }

            @Override
            public void onFailure(Call<FetchChatSessionResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Fetches a single page. max goes straight into the request, no next marker is followed, and a
     * plain list is returned rather than a paged result.
     */
    @Override
    public void fetchMessagesForGroupChatSession(AbstractConversation conversation,
                                                 int max, FetchMessagesCallback callback) {
        String groupId = conversation.getParticipant();
        LogManager.log(LogLevel.INFO, TAG, "Fetching all group chat messages for session: groupId=" + groupId
                + ", max=" + max + ", user=" + getUserName());
        Call<FetchAllChatMessagesResponse> call = endpoints.fetchMessagesForGroupChatSession(getUserName(), groupId, max, getAuthToken());
        call.enqueue(new Callback<FetchAllChatMessagesResponse>() {
            @Override
            public void onResponse(Call<FetchAllChatMessagesResponse> call, Response<FetchAllChatMessagesResponse> response) {
                if (callback == null) return;
                FetchAllChatMessagesResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchMessages"));
                    return;
                }
                ChatMessageList chatMessageList = resp.getChatMessageList();
                List<ChatMessage> chatMessages = chatMessageList.getChatMessages();
                List<Message> messagesList = new ArrayList<>();
                for (int i = 0; i < chatMessages.size(); i++) {
                    Message msg = convertChatMessage(chatMessages.get(i));
                    // Messages of unknown type convert to null and are left out of the list.
                    if (msg != null)
                        messagesList.add(msg);
                }
                callback.onSuccess(messagesList);
            }

            @Override
            public void onFailure(Call<FetchAllChatMessagesResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void fetchMessageForGroupChatSession(AbstractConversation conversation,
                                                String messageId, FetchMessageCallback callback) {
        String groupId = conversation.getParticipant();
        LogManager.log(LogLevel.INFO, TAG, "Fetching group chat message for session: groupId=" + groupId
                + ", messageId=" + messageId + ", user=" + getUserName());
        Call<FetchChatMessageResponse> call = endpoints.fetchMessageForGroupChatSession(getUserName(), groupId, messageId, getAuthToken());
        call.enqueue(new Callback<FetchChatMessageResponse>() {
            @Override
            public void onResponse(Call<FetchChatMessageResponse> call, Response<FetchChatMessageResponse> response) {
                if (callback == null) return;
                FetchChatMessageResponse resp = response.body();
                if (resp == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchMessage"));
                    return;
                }
                // A record of unknown type converts to null, and that null is passed to onSuccess
                // unchanged.
                Message msg = convertChatMessage(resp.getChatMessage());
                callback.onSuccess(msg);
            }

            @Override
            public void onFailure(Call<FetchChatMessageResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    @Override
    public void deleteGroupChatMessage(AbstractConversation conversation, String messageId, MessagingCallback callback) {
        String groupId = conversation.getParticipant();
        LogManager.log(LogLevel.INFO, TAG, "Deleting group chat message for session: groupId=" + groupId
                + ", messageId=" + messageId + ", user=" + getUserName());
        Call<ResponseBody> call = endpoints.deleteGroupChatMessage(getUserName(), groupId, messageId, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback == null) return;
                // Only a successful status counts as deleted. Other codes fail and report the HTTP
                // code.
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "deleteGroupChatMessage failed with status " + response.code()));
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

    /**
     * New participants start with the admin flag set to false.
     */
    @Override
    public ChatGroupParticipant createChatGroupParticipant(String address) {
        return new Participant(address, false);
    }

    /**
     * Turns the one-to-one conversation with convo's participant into a group. It sends the same
     * fields and the same open or closed mapping as createGroup. A missing body is reported as a
     * null group.
     */
    protected void extend(ChatConversationImpl convo, String subject, String image,
                String groupName, boolean isOpen, List<ChatGroupParticipant> participants, FetchGroupCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Extending to group: groupName=" + groupName +
                ", subject=" + subject + ", user=" + getUserName());
        ExtendToGroupRequest request = new ExtendToGroupRequest(subject, image, groupName, isOpen ? "open" : "closed");
        GroupChatSessionInformation groupChatSessionInformation = request.getGroupChatSessionInformation();
        for (ChatGroupParticipant p : participants) {
            groupChatSessionInformation.addParticipant(p.getAddress(), p.isAdmin());
        }
        Call<ExtendToGroupResponse> call = endpoints.extend(getUserName(), convo.getParticipant(), getAuthToken(), request);
        call.enqueue(new Callback<ExtendToGroupResponse>() {
            @Override
            public void onResponse(Call<ExtendToGroupResponse> call, Response<ExtendToGroupResponse> response) {
                if (callback == null) return;
                ExtendToGroupResponse resp = response.body();
                if (resp == null) {
                    callback.onSuccess(null);
                    return;
                }
                GroupChatSessionInformation group = resp.getGroupChatSessionInformation();
                callback.onSuccess(group);
            }

            @Override
            public void onFailure(Call<ExtendToGroupResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null) return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * Builds the query map for fetchMessages. Only a positive max is added: max 25 gives {max=25},
     * while 0 or a negative value gives an empty map. The map stays mutable because paging later
     * adds next to it.
     */
    private Map<String, String> getSearchFiltersByFetchOptions(FetchOptions fetchOptions) {
        Map<String, String> searchFilters = new TreeMap<>();
        if (fetchOptions.getMax() > 0) {
            searchFilters.put("max", String.valueOf(fetchOptions.getMax()));
        }
        return searchFilters;
    }
}
