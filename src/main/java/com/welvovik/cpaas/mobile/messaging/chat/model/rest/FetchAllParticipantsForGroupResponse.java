/*
 * Response body for a group's participants; the ParticipantList comes from the "participantList"
 * key and is null if the reply omits it.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.ParticipantList;

public class FetchAllParticipantsForGroupResponse {
    @SerializedName("participantList")
    @Expose
    private ParticipantList participantList;

    public ParticipantList getParticipantList() {
        return participantList;
    }
}
