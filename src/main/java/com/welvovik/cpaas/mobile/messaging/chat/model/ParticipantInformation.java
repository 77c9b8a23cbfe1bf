/*
 * Reuses Participant unchanged. Gson reads inherited fields, so this class parses the same JSON
 * keys.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

/**
 * ParticipantInformation structure definition
 */
public class ParticipantInformation extends Participant{

    public ParticipantInformation(String address, boolean isAdmin) {
        super(address, isAdmin);
    }
}
