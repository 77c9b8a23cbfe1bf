/*
 * Response body for adding a participant; Gson fills the ParticipantInformation from the
 * "participantInformation" key, and the getter returns null when that key is absent.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ParticipantInformation;

public class AddParticipantToGroupResponse {
    @SerializedName("participantInformation")
    @Expose
    private ParticipantInformation participantInformation;

    /**
     * Gson can use this explicit no-arg constructor to create the object before it fills the
     * field.
     */
    public AddParticipantToGroupResponse() {
    }

    public ParticipantInformation getParticipantInformation() {
        return participantInformation;
    }
}
