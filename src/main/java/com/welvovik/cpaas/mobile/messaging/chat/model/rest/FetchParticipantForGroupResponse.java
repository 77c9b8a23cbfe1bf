/*
 * Response body for one group participant, read by Gson from the "participant" key into a
 * Participant object.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.Participant;

public class FetchParticipantForGroupResponse {
    @SerializedName("participant")
    @Expose
    private Participant participant;

    public Participant getParticipant() {
        return participant;
    }
}
