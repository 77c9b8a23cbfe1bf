/*
 * Request body for rejoining a group, with the same shape as AddParticipantToGroupRequest: the
 * address goes into a ParticipantInformation under "participantInformation", and the second
 * argument is fixed to false.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ParticipantInformation;

public class RejoinGroupRequest {
    @SerializedName("participantInformation")
    @Expose
    private ParticipantInformation participantInformation;

    public RejoinGroupRequest(String address) {
        this.participantInformation = new ParticipantInformation(address, false);
    }

    public ParticipantInformation getParticipantInformation() {
        return participantInformation;
    }
}
