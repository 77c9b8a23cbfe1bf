/*
 * Holds a group chat invitation: a group name, an id, a time and lists of links and participants.
 * It can be parsed by Gson or built locally, with addParticipant appending entries.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSessionInvitationNotification {

    /**
     * This class has a no-argument constructor, which Gson uses, so these initializers run and
     * lists missing from the JSON stay empty instead of null.
     */
    @Expose
    @SerializedName("link")
    private List<Link> links = new ArrayList<>();

    @Expose
    @SerializedName("participant")
    private List<Participant> participantList = new ArrayList<>();

    @Expose
    @SerializedName("x-name")
    private String name;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("dateTime")
    private long dateTime;

    public GroupChatSessionInvitationNotification(){}

    public GroupChatSessionInvitationNotification(String name){
        this.name = name;
    }

    /**
     * Getter
     * @return Return links parameter.
     */
    public List<Link> getLinks() {
        return links;
    }

    /**
     * getter
     * @return returns participant parameter.
     */
    public List<Participant> getParticipantList() {
        return participantList;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public long getDateTime() {
        return dateTime;
    }

    /**
     * Appends without checking for an existing entry with the same address.
     */
    public void addParticipant(String address, boolean isAdmin) {
        this.participantList.add(new Participant(address, isAdmin));
    }
}
