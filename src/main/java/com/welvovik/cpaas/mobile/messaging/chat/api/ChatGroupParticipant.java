package com.welvovik.cpaas.mobile.messaging.chat.api;

/**
 * The Chat Group Participant.
 * <p>
 * This interface abstracts the group chat conversation participant.
 */
public interface ChatGroupParticipant {
    /**
     * The address of the participant
     *
     * @return the address
     */
    String getAddress();

    /**
     * Whether this participant is the administrator for this group conversation
     *
     * @return true if admin
     */
    boolean isAdmin();

    /**
     * Whether this participant is user's own
     *
     * @return true if own
     */
    boolean getYourOwn();

    /**
     * The participant status
     *
     * @return the status
     */
    String getStatus();

    /**
     * Set the participant status
     *
     * @param status the new status
     */
    void setStatus(String status);

    /**
     * Fetch participant ID
     *
     * @return the participant ID
     */
    String getId();
}
