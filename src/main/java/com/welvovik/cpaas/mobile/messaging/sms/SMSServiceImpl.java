/*
 * Turns SMS requests into asynchronous REST calls through a Retrofit client, and turns the
 * returned JSON models into conversation and message objects that reach the caller through
 * callbacks. The conversation and message list fetches build a filter map from FetchOptions and
 * pick an endpoint by which addresses are known. When the server returns a "next" cursor, the
 * result carries a continuation that writes the cursor into that same map and sends the same
 * request again. Sending, deleting and single fetches each enqueue one call, and a null callback
 * means the outcome is only logged or dropped. The package-private handle methods turn push
 * notification models into messages for a listener passed in by the caller. subscribe sends one
 * inbound-subscription request per DID and merges their outcomes through the shared
 * subscriptionCount and subscriptionFailures counters.
 */
package com.welvovik.cpaas.mobile.messaging.sms;

import com.welvovik.cpaas.mobile.messaging.AbstractConversation;
import com.welvovik.cpaas.mobile.messaging.AbstractMessage;
import com.welvovik.cpaas.mobile.messaging.AbstractMessagingService;
import com.welvovik.cpaas.mobile.messaging.CPaaSFetchResult;
import com.welvovik.cpaas.mobile.messaging.InboundMessage;
import com.welvovik.cpaas.mobile.messaging.MessagingThreadDispatcher;
import com.welvovik.cpaas.mobile.messaging.OutboundMessage;
import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchOptions;
import com.welvovik.cpaas.mobile.messaging.api.Message;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.sms.api.FetchCriteria;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSConversation;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSListener;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSService;
import com.welvovik.cpaas.mobile.messaging.sms.model.DeliveryInfo;
import com.welvovik.cpaas.mobile.messaging.sms.model.DeliveryInfoList;
import com.welvovik.cpaas.mobile.messaging.sms.model.DeliveryInfoNotification;
import com.welvovik.cpaas.mobile.messaging.sms.model.InboundSMSMessage;
import com.welvovik.cpaas.mobile.messaging.sms.model.InboundSmsNotification;
import com.welvovik.cpaas.mobile.messaging.sms.model.OutboundSMSMessage;
import com.welvovik.cpaas.mobile.messaging.sms.model.OutboundSMSMessageRequest;
import com.welvovik.cpaas.mobile.messaging.sms.model.OutboundSmsNotification;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSMessage;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSMessageList;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSThread;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSThreadDetails;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSThreadList;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchAllSMSMessagesResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchAllSMSThreadsResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchSMSMessageResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.FetchSMSThreadResponse;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.SMSInboundSubscriptionRequest;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.SendSMSRequest;
import com.welvovik.cpaas.mobile.messaging.sms.model.rest.SendSMSResponse;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets userInfo, TAG, threadDispatcher and the subscription counters through
 * AbstractMessagingService, since none of them is declared in this class body.
 */
public class SMSServiceImpl extends AbstractMessagingService implements SMSService, Service {

    /**
     * Stored only by setSMSListener and may stay null. The notification handlers take their
     * listener as a parameter instead of reading this field.
     */
    private SMSListener listener;
    /**
     * Built in the constructor with this service and the notification engine, so the receiver can
     * reach back into this instance.
     */
    private SMSMessageReceiver smsMessageReceiver;
    /**
     * Every REST request in this class goes through this one client, obtained once at
     * construction.
     */
    private SMSEndpoints endpoints;
    /**
     * Snapshot of the user's SMS DIDs. subscribe takes a fresh copy, and unsubscribe replaces it
     * with an empty list.
     */
    private List<String> smsDidList;


    /**
     * The endpoints client must be assigned before any fetch, send or subscribe call, because all
     * of them dereference it without a null check.
     */
    public SMSServiceImpl(UserInfo userInfo, NotificationEngine notificationEngine, ServiceInfo serviceInfo) {
        super(userInfo, notificationEngine, serviceInfo);
        this.TAG = "SMSServiceImpl";
        this.smsMessageReceiver = new SMSMessageReceiver(this, notificationEngine);
        this.threadDispatcher = MessagingThreadDispatcher.getInstance();
        this.endpoints = RestManager.getInstance().getRestClient(SMSEndpoints.class);
    }

    /**
     * Replaces any previous listener. Passing null is stored as given.
     */
    @Override
    public void setSMSListener(SMSListener listener) {
        this.listener = listener;
    }

    public SMSListener getSMSListener() {
        return listener;
    }

    /**
     * Builds the conversation locally and makes no network call; its history is loaded later
     * through fetchMessages.
     */
    @Override
    public Conversation createConversation(String remoteAddress, String localAddress) {
        return new SMSConversationImpl(this, remoteAddress, localAddress);
    }

    /**
     * Chooses among three requests. With both addresses it fetches one thread, which never pages.
     * With only the remote address it fetches the list for that participant. Otherwise it adds the
     * local address, if present, to the filters under "localAddress" and fetches the full list.
     * The filter map is changed in place, so it must be mutable. For example, participant null and
     * local "X" gives {localAddress=X, ...} on the list endpoint.
     */
    private void createFetchConversationRequest(String remoteAddress, String localAddress,
                                                                Map<String, String> searhcFilters,
                                                                FetchCallback<List<Conversation>> callback) {
        if (remoteAddress != null) {
            if (localAddress != null) {
                Call<FetchSMSThreadResponse> call = endpoints.fetchSMSThread(getUserName(), remoteAddress, localAddress, getAuthToken());
                call.enqueue(createSMSThreadCallback(callback));
            } else {
                Call<FetchAllSMSThreadsResponse> call = endpoints.fetchSMSThreadList(getUserName(), remoteAddress, searhcFilters, getAuthToken());
                call.enqueue(createSMSThreadListCallback(remoteAddress, localAddress, searhcFilters, callback));
            }
        } else {
            if (localAddress != null) {
                // On a follow-up page the same map comes back with this key already set, so put
                // only rewrites the same value.
                searhcFilters.put("localAddress", localAddress);
            }
            Call<FetchAllSMSThreadsResponse> call = endpoints.fetchSMSThreadList(getUserName(), searhcFilters, getAuthToken());
            call.enqueue(createSMSThreadListCallback(remoteAddress, localAddress, searhcFilters, callback));
        }
    }

    /**
     * Copies the remote and local addresses and six thread-detail values into a conversation. It
     * expects getThreadDetails to be non-null.
     */
    private SMSConversation smsThreadToConversation(SMSThread smsThread) {
        SMSThreadDetails smsThreadDetails = smsThread.getThreadDetails();
        return new SMSConversationImpl(this,
                smsThread.getRemoteAddress(),
                smsThread.getLocalAddress(),
                smsThreadDetails.getFirstMessageTime(),
                smsThreadDetails.getLastMessageTime(),
                smsThreadDetails.getLastReceivedMessageTime(),
                smsThreadDetails.getLastPullTime(),
                smsThreadDetails.getLastText(),
                smsThreadDetails.getLength());
    }

    /**
     * The message has only its text here. send later fills in the id, the status and the
     * timestamp.
     */
    @Override
    public OutboundMessage createMessage(String text) {
        return new OutboundMessage(text);
    }

    @Override
    public InboundMessage createInboundMessage(String remoteAddress, String localAddress,
                                               String messageId, String text, long time) {
        return new InboundMessage(remoteAddress, localAddress, messageId, text, time);
    }

    /**
     * Reads the list from userInfo on each call, so it reflects the current DID list, not the
     * snapshot taken by subscribe.
     */
    @Override
    public List<String> getLocalAddressList() {
        return userInfo.getSmsDIDList();
    }

    /**
     * The type must be exactly "outbound" or "inbound" (case-sensitive). Any other value returns
     * null, and the fetch callbacks pass that null on as it is.
     */
    private AbstractMessage convertSMSMessage(SMSMessage smsMessage) {
        String messageId = smsMessage.getMessageId();
        String text = smsMessage.getMessage();
        long timestamp = smsMessage.getDateTime();
        switch (smsMessage.getType()) {
            case "outbound":
                return new OutboundMessage(messageId, text, timestamp);
            case "inbound":
                return new InboundMessage(messageId, text, timestamp);
        }
        return null;
    }

    /**
     * Passes null criteria, which the overload below replaces with a default FetchCriteria.
     */
    @Override
    public void fetchConversations(FetchCallback<List<Conversation>> callback) {
        LogManager.log(LogLevel.INFO, TAG, "Fetching all SMS threads for " + userInfo.getUserName());
        fetchConversations(null, callback);
    }

    /**
     * Without fetch options the filters start as an empty LinkedHashMap. With options they come
     * from getSearchFiltersByFetchOptions as a key-sorted TreeMap. Either way the map stays
     * mutable for the "localAddress" and "next" writes later on.
     */
    @Override
    public void fetchConversations(FetchCriteria criteria, FetchCallback<List<Conversation>> callback) {
        if (criteria == null) {
            criteria = new FetchCriteria();
        }
        Map<String, String> searchFilters = new LinkedHashMap<String, String>();
        if (criteria.getFetchOptions() != null) {
            searchFilters = getSearchFiltersByFetchOptions(criteria.getFetchOptions());
        }

        createFetchConversationRequest(criteria.getParticipant(), criteria.getLocalAddress(), searchFilters, callback);
    }

    /**
     * Does not check isSuccessful. With Retrofit an error status leaves body() null, so such
     * replies reach onFail as "No response body for fetchConversation".
     */
    private Callback<FetchSMSThreadResponse> createSMSThreadCallback(final FetchCallback<List<Conversation>> callback) {
        return new Callback<FetchSMSThreadResponse>() {
            @Override
            public void onResponse(Call<FetchSMSThreadResponse> call,
                                   Response<FetchSMSThreadResponse> response) {
                if (callback == null)
                    return;

                FetchSMSThreadResponse fetchResponse = response.body();
                if (fetchResponse == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchConversation"));
                    return;
                }

                // The reply is expected to hold a thread. The single result is wrapped in a
                // one-element list without a continuation.
                SMSThread smsThread = fetchResponse.getSmsThread();
                SMSConversation smsConversation = smsThreadToConversation(smsThread);
                List<Conversation> conversationsList = new ArrayList<Conversation>();
                conversationsList.add(smsConversation);
                callback.onSuccess(new CPaaSFetchResult<List<Conversation>>(conversationsList));
            }

            @Override
            public void onFailure(Call<FetchSMSThreadResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null)
                    return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        };
    }

    /**
     * Captures the addresses and the filter map so that the continuation can send the identical
     * request again with only the cursor added.
     */
    private Callback<FetchAllSMSThreadsResponse> createSMSThreadListCallback(final String remoteAddress,
                                                                             final String localAddress,
                                                                             final Map<String, String> searchFilter,
                                                                             final FetchCallback<List<Conversation>> callback) {
        return new Callback<FetchAllSMSThreadsResponse>() {
            @Override
            public void onResponse(Call<FetchAllSMSThreadsResponse> call,
                                   Response<FetchAllSMSThreadsResponse> response) {
                if (callback == null)
                    return;

                // The status is checked before the body. For example, a 500 reply fails with
                // "fetchConversations failed with status 500" instead of being read as an empty
                // result.
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "fetchConversations failed with status " + response.code()));
                    return;
                }
                FetchAllSMSThreadsResponse fetchResponse = response.body();
                if (fetchResponse == null) {
                    // An empty body is reported as zero conversations, not as an error.
                    callback.onSuccess(new CPaaSFetchResult<List<Conversation>>(Collections.<Conversation>emptyList()));
                    return;
                }

                // Keeps the server's thread order. Each thread becomes one conversation through
                // smsThreadToConversation.
                SMSThreadList smsThreadList = fetchResponse.getSmsThreadList();
                List<SMSThread> smsThreads = smsThreadList.getSMSThreads();
                List<Conversation> conversationsList = new ArrayList<Conversation>();
                for (int i = 0; i < smsThreads.size(); i++) {
                    SMSThread smsThread = smsThreads.get(i);
                    SMSConversation smsConversation = smsThreadToConversation(smsThread);
                    conversationsList.add(smsConversation);
                }

                // The cursor is read again from the captured response when the continuation runs.
                // All pages of one fetch share the map, so each new cursor overwrites the one
                // before it.
                if (fetchResponse.getSmsThreadList().getNext() != null) {
                    // Next page reuses the same filters, adding the server's "next" cursor
                    callback.onSuccess(new CPaaSFetchResult<List<Conversation>>(conversationsList, nextCallback -> {
                        // The write happens only when the caller calls the continuation, not when
                        // this page is delivered. Calling it twice sends two requests with the
                        // same cursor.
                        searchFilter.put("next", fetchResponse.getSmsThreadList().getNext());
                        createFetchConversationRequest(remoteAddress, localAddress, searchFilter, nextCallback);
                    }));
                } else {
                    callback.onSuccess(new CPaaSFetchResult<List<Conversation>>(conversationsList));
                }
            }

            // Transport failures are logged even when no callback was given.
            @Override
            public void onFailure(Call<FetchAllSMSThreadsResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null)
                    return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        };
    }

    /**
     * This succeeds only when the server answers with a success status. Error statuses and transport
     * failures reach onFail.
     */
    @Override
    public void deleteConversation(AbstractConversation conversation, final MessagingCallback callback) {
        // The conversation must be non-null. A null participant or local address is passed to the
        // endpoint as it is.
        String remoteAddress = conversation.getParticipant();
        String localAddress = conversation.getLocalAddress();
        LogManager.log(LogLevel.INFO, TAG, "Deleting SMS thread for " + userInfo.getUserName()+  ", participant " + remoteAddress);
        Call<ResponseBody> call = endpoints.deleteSMSThread(getUserName(), remoteAddress, localAddress, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (callback == null)
                    return;

                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "SMS thread deletion failed with status " + response.code()));
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null)
                    return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * fetchOptions falls back to defaults, and the helper always returns a fresh TreeMap. So every
     * fetch starts from its own mutable filter map, without a "next" key.
     */
    @Override
    public void fetchMessages(AbstractConversation conversation, FetchOptions fetchOptions, FetchCallback<List<Message>> callback) {
        String remoteAddress = conversation.getParticipant();
        String localAddress = conversation.getLocalAddress();
        LogManager.log(LogLevel.INFO, TAG, "Fetching all SMS messages for " + getUserName() + ", participant " + remoteAddress);
        if (fetchOptions == null) {
            fetchOptions = new FetchOptions();
        }
        Map<String, String> searhcFilter = getSearchFiltersByFetchOptions(fetchOptions);
        createFetchMessageRequest(remoteAddress, localAddress, searhcFilter, callback);
    }

    /**
     * Used for the first page and for each follow-up page. Only the filter map differs between
     * calls, by its "next" entry.
     */
    private void createFetchMessageRequest(String remoteAddress,
                                                      String localAddress, Map<String, String> searhcFilter,
                                                      FetchCallback<List<Message>> callback) {
        Call<FetchAllSMSMessagesResponse> call = endpoints.fetchMessages(getUserName(), remoteAddress, localAddress, searhcFilter, getAuthToken());
        call.enqueue(createFetchMessageCallback(remoteAddress, localAddress, searhcFilter, callback));
    }

    /**
     * Like the single-thread callback, it has no isSuccessful check. An error status leaves the
     * body null and fails with "No response body for fetchMessages".
     */
    private Callback<FetchAllSMSMessagesResponse> createFetchMessageCallback(final String remoteAddress,
                                                                                        final String localAddress, final Map<String, String> searhcFilter,
                                                                                        final FetchCallback<List<Message>> callback) {
        return new Callback<FetchAllSMSMessagesResponse>() {
            @Override
            public void onResponse(Call<FetchAllSMSMessagesResponse> call,
                                   Response<FetchAllSMSMessagesResponse> response) {
                if (callback == null)
                    return;

                FetchAllSMSMessagesResponse fetchResponse = response.body();
                if (fetchResponse == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchMessages"));
                    return;
                }
                SMSMessageList smsMessageList = fetchResponse.getSMSMessageList();
                List<SMSMessage> smsMessages = smsMessageList.getSMSMessages();
                List<Message> messagesList = new ArrayList<Message>();
                for (int i = 0; i < smsMessages.size(); i++) {
                    // A message whose type is neither inbound nor outbound is added as null.
                    AbstractMessage message = convertSMSMessage(smsMessages.get(i));
                    messagesList.add(message);
                }

                // Same paging as for conversations. The shared filter map gets the latest cursor,
                // and the continuation goes back through createFetchMessageRequest.
                if (fetchResponse.getSMSMessageList().getNext() != null) {
                    // Next page reuses the same filters, adding the server's "next" cursor
                    callback.onSuccess(new CPaaSFetchResult<List<Message>>(messagesList, nextCallback -> {
                        searhcFilter.put("next", fetchResponse.getSMSMessageList().getNext());
                        createFetchMessageRequest(remoteAddress, localAddress, searhcFilter, nextCallback);
                    }));
                } else {
                    callback.onSuccess(new CPaaSFetchResult<List<Message>>(messagesList));
                }
            }

            @Override
            public void onFailure(Call<FetchAllSMSMessagesResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null)
                    return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        };
    }

    /**
     * Fetches one message by id inside the conversation's address pair. An error status gives a
     * null body and fails with "No response body for fetchMessage".
     */
    @Override
    public void fetchMessage(AbstractConversation conversation, String messageId, final FetchMessageCallback callback) {
        String remoteAddress = conversation.getParticipant();
        String localAddress = conversation.getLocalAddress();
        LogManager.log(LogLevel.INFO, TAG, "Fetching SMS message " + messageId + " for " + getUserName() + ", participant " + remoteAddress);
        Call<FetchSMSMessageResponse> call = endpoints.fetchMessage(getUserName(), remoteAddress, localAddress, messageId, getAuthToken());
        call.enqueue(new Callback<FetchSMSMessageResponse>() {
            @Override
            public void onResponse(Call<FetchSMSMessageResponse> call,
                                   Response<FetchSMSMessageResponse> response) {
                if (callback == null)
                    return;

                FetchSMSMessageResponse fetchResponse = response.body();
                if (fetchResponse == null) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for fetchMessage"));
                    return;
                }

                // The message passed to onSuccess may be null when its type is not recognised.
                AbstractMessage message = convertSMSMessage(fetchResponse.getSMSMessage());
                callback.onSuccess(message);

            }

            @Override
            public void onFailure(Call<FetchSMSMessageResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null)
                    return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * As with thread deletion, only a success status counts as success.
     */
    @Override
    public void deleteMessage(AbstractConversation conversation, String messageId, final MessagingCallback callback) {
        // Same pattern as deleteConversation, with the message id added to the endpoint call.
        String remoteAddress = conversation.getParticipant();
        String localAddress = conversation.getLocalAddress();
        LogManager.log(LogLevel.INFO, TAG, "Deleting SMS message for " + getUserName() + ", participant " + remoteAddress
                + ", messageID " + messageId);
        Call<ResponseBody> call = endpoints.deleteSMSMessage(getUserName(), remoteAddress, localAddress, messageId, getAuthToken());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (callback == null)
                    return;
                if (!response.isSuccessful()) {
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "SMS message deletion failed with status " + response.code()));
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null)
                    return;

                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });
    }

    /**
     * The request body carries the participant, a new client correlator and the text. The local
     * address goes to the endpoint call separately. On success the given message object is updated
     * in place.
     */
    public void send(String participant, String localAddress, final OutboundMessage message, final MessagingCallback callback) {
        LogManager.log(LogLevel.INFO, TAG, "Sending SMS message to " + participant);
        SendSMSRequest sendSMSRequest = new SendSMSRequest(participant, getClientCorrelator(), message.getMessage());
        Call<SendSMSResponse> call = endpoints.send(getUserName(), localAddress, getAuthToken(), sendSMSRequest);

        call.enqueue(new Callback<SendSMSResponse>() {
            @Override
            public void onResponse(Call<SendSMSResponse> call,
                                   Response<SendSMSResponse> response) {
                // Only exactly 201 counts as accepted. A 200 or any other status fails with "SMS
                // send failed".
                if (response.code() != 201) {
                    if (callback != null)
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "SMS send failed"));
                    return;
                }
                SendSMSResponse sendMessageResponse = response.body();
                if (sendMessageResponse == null) {
                    if (callback != null)
                        callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, "No response body for SMS send"));
                    return;
                }

                OutboundSMSMessageRequest outboundSMSMessageRequest = sendMessageResponse.getOutboundSMSMessageRequest();
                DeliveryInfoList deliveryInfoList = outboundSMSMessageRequest.getDeliveryInfoList();
                // Only the first delivery entry is read. Its status is copied onto the message
                // before the id is parsed.
                DeliveryInfo deliveryInfo = deliveryInfoList.getDeliveryInfo().get(0);
                String status = deliveryInfo.getDeliveryStatus();
                message.setStatus(status);
                // The message id is the last path segment of the resource URL
                String resourceURL = outboundSMSMessageRequest.getResourceURL();
                // For example, a URL ending in "/requests/abc123" yields "abc123". String.split
                // drops trailing empty strings, so "/requests/abc123/" also yields "abc123".
                String[] parts = resourceURL.split("/");
                message.setMessageId(parts[parts.length - 1]);
                // The timestamp is the device clock when the reply is handled, not a server time.
                message.setTimestamp(System.currentTimeMillis());
                // The message is updated even when there is no callback to notify.
                if (callback == null)
                    return;
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<SendSMSResponse> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                if (callback == null)
                    return;
                callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        });

    }

    /**
     * The sender becomes the remote address and the destination the local address. The listener
     * passed in must be non-null, since it is called without a check.
     */
    void handleInboundMessageNotification(InboundSmsNotification inboundSmsNotification, SMSListener listener) {
        InboundSMSMessage inboundSMSMessage = inboundSmsNotification.getInboundSMSMessage();
        String remoteAddress = inboundSMSMessage.getSenderAddress();
        String localAddress = inboundSMSMessage.getDestinationAddress();
        String messageId = inboundSMSMessage.getMessageID();
        String text = inboundSMSMessage.getMessage();
        long timestamp = inboundSMSMessage.getDateTime();
        // Declared as the API InboundMessage type because the simple name is already imported for
        // the implementation class that is built here.
        com.welvovik.cpaas.mobile.messaging.api.InboundMessage inboundMessage = new InboundMessage(remoteAddress, localAddress,messageId, text, timestamp);
        listener.inboundSMSMessageReceived(inboundMessage);
    }

    /**
     * Passes the sender first and the destination second to the OutboundMessage constructor, then
     * hands the message to the listener passed in, which must be non-null.
     */
    void handleOutboundMessageNotification(OutboundSmsNotification outboundSMSNotification, SMSListener listener) {
        OutboundSMSMessage outboundSMSMessage = outboundSMSNotification.getOutboundSMSMessage();
        String senderAddress = outboundSMSMessage.getSenderAddress();
        String destinationAddress = outboundSMSMessage.getDestinationAddress();
        String messageId = outboundSMSMessage.getMessageID();
        String text = outboundSMSMessage.getMessage();
        long timestamp = outboundSMSMessage.getDateTime();
        OutboundMessage outboundMessage = new OutboundMessage(senderAddress, destinationAddress, messageId, text, timestamp);
        listener.outboundSMSMessageSent(outboundMessage);
    }

    /**
     * Passes the message id, the destination and the status to the listener. The sender address
     * only decides whether the notification is used at all.
     */
    void handleDeliveryInfoNotification(DeliveryInfoNotification deliveryInfoNotification, SMSListener listener) {
        DeliveryInfo deliveryInfo = deliveryInfoNotification.getDeliveryInfo();
        String senderAddress = deliveryInfo.getSenderAddress();
        // A notification without a sender address is dropped silently, without a log entry or a
        // listener call.
        if (senderAddress == null)
            return;

        String messageID = deliveryInfo.getMessageId();
        String deliveryStatus = deliveryInfo.getDeliveryStatus();
        LogManager.log(LogLevel.TRACE, TAG, "handleDeliveryInfoNotification, to:" + senderAddress + ", id:" + messageID + ", status:" + deliveryStatus);
        listener.SMSDeliveryStatusChanged(messageID, deliveryInfo.getDestinationAddress(), deliveryStatus);
    }

    /**
     * A null callback is logged and returns before the DID list is read or any request is sent.
     */
    @Override
    public void subscribe(String channelId, final ServiceSubscriptionCallback callback) {
        if (callback == null) {
            LogManager.log(LogLevel.ERROR, TAG, "Callback must be specified for subscribing to services");
            return;
        }

        // Shared by all subscription requests; reports success once all finished, failure only once
        Callback<ResponseBody> cb = new Callback<ResponseBody>() {

            // Any HTTP response, whatever its status, counts as finished without failure. For
            // example, with two DIDs and two replies, the count goes 2 to 1 to 0 and onSuccess
            // runs once.
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (subscriptionCount.decrementAndGet() == 0 && subscriptionFailures.get() == 0) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.log(LogLevel.ERROR, TAG, t.getMessage());
                // The failure is recorded before the decrement, so a request finishing last never
                // reports success after a failure.
                // getAndIncrement makes sure only the first failure calls onFail. Later failures
                // are only logged.
                boolean firstFailure = subscriptionFailures.getAndIncrement() == 0;
                // For example, with three DIDs and one transport failure, failures becomes 1 and
                // the count goes 3 to 2. The other two replies bring it to 0, but failures is not
                // 0, so onSuccess never runs.
                subscriptionCount.decrementAndGet();
                if (firstFailure)
                    callback.onFail(new MobileError(ErrorType.ERROR_UNKNOWN, t.getMessage()));
            }
        };

        // Takes a fresh DID snapshot, so DIDs added since the last subscribe also get a request.
        smsDidList = userInfo.getSmsDIDList();
        // Failures from an earlier subscribe are cleared before any request goes out. Otherwise
        // they would block success this time.
        subscriptionFailures.set(0);
        LogManager.log(LogLevel.INFO, TAG, "Sending SMS inbound subscription request");
        if (smsDidList != null && !smsDidList.isEmpty()) {
            // The counter must be set before the first enqueue. A response that comes back early
            // could otherwise bring the count to zero too soon. An empty DID list is handled like
            // a missing one.
            subscriptionCount.set(smsDidList.size());
            for (int i = 0; i < smsDidList.size(); i++) {
                // Each request carries one DID and its own client correlator, and all of them
                // report to the shared callback cb.
                SMSInboundSubscriptionRequest subReq = new SMSInboundSubscriptionRequest(channelId, getClientCorrelator(), smsDidList.get(i));
                Call<ResponseBody> req = endpoints.subscribeForSMSInbound(getUserName(), getAuthToken(), subReq);
                req.enqueue(cb);
            }
        } else {
            // With no DIDs, one request goes out with a null address, and the count of 1 lets its
            // single reply finish the subscription.
            subscriptionCount.set(1);
            SMSInboundSubscriptionRequest subReq = new SMSInboundSubscriptionRequest(channelId, getClientCorrelator(), null);
            Call<ResponseBody> req = endpoints.subscribeForSMSInbound(getUserName(), getAuthToken(), subReq);
            req.enqueue(cb);
        }
    }

    /**
     * Only clears the DID snapshot. It sends no request and never calls the given callback.
     */
    @Override
    public void unsubscribe(ServiceUnsubscriptionCallback smsUnSubscribeCallback) {
        smsDidList = Collections.emptyList();
    }

    /**
     * Builds a key-sorted map and leaves out max and lastMessageTime unless they are positive, and
     * "new" unless it is true. For example, max 50, lastMessageTime 0 and isNew true give {max=50,
     * new=true}.
     */
    private Map<String, String> getSearchFiltersByFetchOptions(FetchOptions fetchOptions) {
        Map<String, String> searchFilters = new TreeMap<String, String>();
        if (fetchOptions.getMax() > 0) {
            searchFilters.put("max", String.valueOf(fetchOptions.getMax()));
        }
        if (fetchOptions.getLastMessageTime() > 0) {
            searchFilters.put("lastMessageTime", String.valueOf(fetchOptions.getLastMessageTime()));
        }
        if (fetchOptions.isNew()) {
            searchFilters.put("new", String.valueOf(fetchOptions.isNew()));
        }
        return searchFilters;
    }
}
