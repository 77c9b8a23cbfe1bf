/*
 * Response body for rejoining a group; Gson reads the "participantInformation" object into the
 * field, which is null if the reply omits it.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ParticipantInformation;

public class RejoinGroupResponse {
    @SerializedName("participantInformation")
    @Expose
    private ParticipantInformation participantInformation;

    public ParticipantInformation getParticipantInformation() {
        return participantInformation;
    }
}
