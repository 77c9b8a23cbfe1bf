package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Participant status notification filled by Gson; every list is null when its key is missing.
 */
public class ChatParticipantStatusNotification {
    @Expose
    @SerializedName("link")
    private List<Link> links;

    /**
     * The JSON key is singular ("participant") even though it holds a list.
     */
    @Expose
    @SerializedName("participant")
    private List<Participant> participants;

    @Expose
    @SerializedName("dateTime")
    private long dateTime;

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Getter
     * @return Return links parameter.
     */
    public List<Link> getLinks() {
        return links;
    }

    /**
     * Getter
     * @return Return participants parameter.
     */
    public List<Participant> getParticipants() {
        return participants;
    }

    /**
     * Getter
     *
     * @return Return dateTime parameter.
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * Getter
     * @return Return id parameter.
     */
    public String getId() {
        return id;
    }
}
