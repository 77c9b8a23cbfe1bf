/*
 * Request body for adding a participant to a group: the address is placed in a
 * ParticipantInformation, which is serialized under "participantInformation".
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ParticipantInformation;

public class AddParticipantToGroupRequest {
    @SerializedName("participantInformation")
    @Expose
    private ParticipantInformation participantInformation;

    public AddParticipantToGroupRequest(String address) {
        // The second argument is fixed to false for every request built here; RejoinGroupRequest
        // builds the same shape.
        this.participantInformation = new ParticipantInformation(address, false);
    }

    public ParticipantInformation getParticipantInformation() {
        return participantInformation;
    }
}
