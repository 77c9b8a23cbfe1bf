package com.welvovik.cpaas.mobile.messaging.chat.api;

import java.util.List;

/**
 * The Group interface.
 * <p>
 * This interface abstracts a Chat Group.
 */
public interface ChatGroup {
    /**
     * Group ID
     *
     * @return the group ID
     */
    String getId();

    /**
     * Open groups can be joined, closed groups require an invitation to join
     *
     * @return the group open/closed type
     */
    String getType();

    /**
     * Group subject
     *
     * @return the subject
     */
    String getSubject();

    /**
     * Group image URL
     *
     * @return the image
     */
    String getImage();

    /**
     * Group name
     *
     * @return the name
     */
    String getName();

    /**
     * Whether this is an admin group
     *
     * @return true if so
     */
    boolean isAdmin();

    /**
     * Whether this is a connected group
     *
     * @return true if so
     */
    boolean isConnected();

    /**
     * Return the list of participants
     *
     * @return the list of participants
     */
    List<ChatGroupParticipant> getChatGroupParticipants();

    /**
     * Add more participants
     *
     * @param address the address to be added
     * @param isAdmin is admin
     */
    void addParticipant(String address, boolean isAdmin);

    /**
     * Remove a participant from the group
     *
     * @param chatGroupParticipant the participant
     */
    void removeParticipant(ChatGroupParticipant chatGroupParticipant);
}
