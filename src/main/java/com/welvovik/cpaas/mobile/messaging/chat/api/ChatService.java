package com.welvovik.cpaas.mobile.messaging.chat.api;

import android.net.Uri;

import com.welvovik.cpaas.mobile.messaging.AbstractConversation;
import com.welvovik.cpaas.mobile.messaging.api.Conversation;
import com.welvovik.cpaas.mobile.messaging.api.FetchConversationCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchConversationsCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessageCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchMessagesCallback;
import com.welvovik.cpaas.mobile.messaging.api.MessagingCallback;
import com.welvovik.cpaas.mobile.messaging.api.MessagingService;

import java.util.List;

/**
 * The Chat Service interface.
 * <p>
 * This interface represents the Chat Service. It abstracts the Chat Service interface functionality.
 * The application should use this interface to perform all possible Cloud Messaging operations.
 */
public interface ChatService extends MessagingService {
    /**
     * Set the Chat listener in the Chat Service
     *
     * @param chatListener the chat listener.
     */
    void setChatListener(ChatListener chatListener);

    /**
     * Get status of one chat message sent by the user
     *
     * @param messageId the message ID
     * @param address   the chat address
     * @param callback  the callback
     */
    void getChatMessageStatus(String messageId, String address, ChatMessageStatusListener callback);

    /**
     * Upload chat attachment to the cloud service
     *
     * @param uri                      the file uri
     * @param transferProgressListener the transfer progress listener
     * @param uploadCompleteListener   the upload complete listener
     * @return the TransferRequestHandle
     */
    TransferRequestHandle uploadAttachment(Uri uri, TransferProgressListener transferProgressListener, UploadCompleteListener uploadCompleteListener);

    /**
     * Download chat attachment from the cloud service
     *
     * @param url                      the URL of the attachment
     * @param folder                   the folder to save into, ending with a separator
     * @param filename                 the name of the saved file
     * @param transferProgressListener the transfer progress listener
     * @param downloadCompleteListener the download complete listener
     * @return the TransferRequestHandle
     */
    TransferRequestHandle downloadAttachment(String url, String folder, String filename,
                                             TransferProgressListener transferProgressListener,
                                             DownloadCompleteListener downloadCompleteListener);

    /**
     * Fetch all chat conversations.
     *
     * @param callback the callback handle for the API
     */
    void fetchConversations(FetchConversationsCallback callback);

    /**
     * Fetch a chat conversation with an address.
     *
     * @param address  the address
     * @param callback the callback handle for the API
     */
    void fetchConversation(String address, FetchConversationCallback callback);

    /**
     * Fetch all chat groups.
     *
     * @param callback the callback handle for the API
     */
    void fetchAllGroups(FetchGroupsCallback callback);

    /**
     * Fetch one chat group.
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void fetchGroup(String groupId, FetchGroupCallback callback);

    /**
     * Create a chat group
     *
     * @param subject      the subject
     * @param image        the image
     * @param groupName    the group name
     * @param isOpen       whether the group is open
     * @param participants the participants
     * @param callback     the callback handle for the API
     */
    void createGroup(String subject, String image, String groupName, boolean isOpen, List<ChatGroupParticipant> participants, FetchGroupCallback callback);

    /**
     * Delete one chat group
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void deleteGroup(String groupId, MessagingCallback callback);

    /**
     * Fetch all participants in one chat group
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void fetchAllParticipantsForGroup(String groupId, FetchAllParticipantsForGroupCallback callback);

    /**
     * Fetch one participant in one chat group
     *
     * @param groupId       the group ID
     * @param participantId the participant ID
     * @param callback      the callback handle for the API
     */
    void fetchParticipantForGroup(String groupId, String participantId, FetchParticipantForGroupCallback callback);

    /**
     * Add a participant to a chat group
     *
     * @param groupId       the group ID
     * @param participantId the participant
     * @param callback      the callback handle for the API
     */
    void addParticipantToGroup(String groupId, String participantId, MessagingCallback callback);

    /**
     * Remove a participant from a chat group
     *
     * @param groupId       the group ID
     * @param participantId the participant
     * @param callback      the callback handle for the API
     */
    void removeParticipantFromGroup(String groupId, String participantId, MessagingCallback callback);

    /**
     * Accept an invitation to a chat group
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void acceptGroupInvitation(String groupId, MessagingCallback callback);

    /**
     * Decline an invitation to a chat group
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void declineGroupInvitation(String groupId, MessagingCallback callback);

    /**
     * Leave a chat group
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void leaveGroup(String groupId, MessagingCallback callback);

    /**
     * Rejoin a left chat group
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void rejoinGroup(String groupId, MessagingCallback callback);

    /**
     * Fetch status of group chat message sent to a participant
     *
     * @param groupId       the group ID
     * @param messageId     the message ID
     * @param participantId the participant ID
     * @param callback      the callback handle for the API
     */
    void fetchGroupChatMessageStatusForParticipant(String groupId, String messageId, String participantId, ChatMessageStatusListener callback);

    /**
     * Fetch all group chat sessions.
     * <p>
     * To fetch messages from a group chat conversation, use the group chat methods
     * available in {@link ChatConversation}.
     *
     * @param callback the callback handle for the API
     */
    void fetchAllGroupChatSessions(FetchConversationsCallback callback);

    /**
     * Fetch one group chat session.
     *
     * @param groupId  the group ID
     * @param callback the callback handle for the API
     */
    void fetchGroupChatSession(String groupId, FetchConversationCallback callback);

    /**
     * Fetch all group chat messages from a specific conversation.
     *
     * @param conversation the end-to-end conversation
     * @param pageSize     the page size
     * @param callback     the callback handle for the API
     */
    void fetchMessagesForGroupChatSession(AbstractConversation conversation, int pageSize, FetchMessagesCallback callback);

    /**
     * Fetch a group chat message from a specific conversation.
     *
     * @param conversation the end-to-end conversation
     * @param messageId    the message ID
     * @param callback     the callback handle for the API
     */
    void fetchMessageForGroupChatSession(AbstractConversation conversation, String messageId, FetchMessageCallback callback);

    /**
     * Delete a group chat message from a specific conversation.
     *
     * @param conversation the end-to-end conversation
     * @param messageId    the message ID
     * @param callback     the callback handle for the API
     */
    void deleteGroupChatMessage(AbstractConversation conversation, String messageId, MessagingCallback callback);

    /**
     * A convenience method to build a Chat Group Participant.
     * <p>
     * It builds a participant using the builtin implementation.
     *
     * @param address the address of the participant in SIP format
     * @return the group participant object
     */
    ChatGroupParticipant createChatGroupParticipant(String address);

    /**
     * A convenience method to build a Conversation object.
     * <p>
     * It builds a conversation using the builtin implementation.
     *
     * @param address the address of the participant in SIP format
     * @return the conversation object
     */
    Conversation createConversation(String address);
}
