/*
 * Models a group chat that can be built locally or parsed from JSON, and exposes it through the
 * ChatGroup interface. The constructor sets subject, image, name and type. Participants are added
 * and removed in place. resourceURL is filled only by Gson and supplies the id. The connected and
 * admin flags have no Expose annotation and change only through their setters.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroup;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatGroupParticipant;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSessionInformation implements ChatGroup {

    @Expose
    @SerializedName("clientCorrelator")
    private String clientCorrelator;

    /**
     * The class has no no-argument constructor, so Gson builds it without running this
     * initializer, and after parsing the list is whatever the JSON holds.
     */
    @Expose
    @SerializedName("participant")
    private List<Participant> participants = new ArrayList<>();

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("x-image")
    private String image;

    @Expose
    @SerializedName("x-name")
    private String name;

    @Expose
    @SerializedName("x-type")
    private String type;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    private boolean isConnected = false;
    private boolean isAdmin = false;

    public GroupChatSessionInformation(String subject, String image, String name, String type) {
        this.subject = subject;
        this.image = image;
        this.name = name;
        this.type = type;
    }

    /**
     * Getter
     * @return Return participant parameter.
     */
    public List<Participant> getParticipantList() {
        return participants;
    }

    @Override
    public List<ChatGroupParticipant> getChatGroupParticipants() {
        // Copies into a new list typed by the interface, so adding to or removing from the result
        // leaves participants unchanged, while the elements are shared.
        List<ChatGroupParticipant> chatGroupParticipants = new ArrayList<>();
        chatGroupParticipants.addAll(participants);

        return chatGroupParticipants;
    }

    @Override
    public void addParticipant(String address, boolean isAdmin) {
        participants.add(new Participant(address, isAdmin));
    }

    @Override
    public void removeParticipant(ChatGroupParticipant participant) {
        // List.remove matches with the argument's equals. Participant does not override equals, so
        // only the same instance is removed, and an absent one is ignored.
        participants.remove(participant);
    }

    @Override
    public String getId() {
        // Returns the last path segment, so "groups/g1" gives "g1". split drops trailing empty
        // parts, so "groups/g1/" also gives "g1". resourceURL must already be set by parsing.
        String[] parts = resourceURL.split("/");
        return parts[parts.length - 1];
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected){
        this.isConnected = isConnected;
    }

    @Override
    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }
}
