/*
 * Wraps the participant array of a JSON response. Gson uses the implicit no-argument constructor,
 * so the list starts empty and stays empty if the key is absent.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * ParticipantList structure definition
 */
public class ParticipantList {

    @Expose
    @SerializedName("participant")
    private List<Participant> participants = new ArrayList<>();

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * Getter
     * @return Return participants parameter.
     */
    public List<Participant> getParticipants() {
        return participants;
    }
}
