/*
 * Represents a chat message that can be built locally or read from JSON. The constructor sets only
 * the text, and addAttachment grows an attachment list. Status, sender, destination, time and
 * resource URL are filled by Gson from the keys given in SerializedName. Keys with an x- prefix
 * map to Java fields without the hyphen.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage {

    @Expose
    @SerializedName("text")   
    private String text;

    @Expose
    @SerializedName("attachment")
    private List<Attachment> attachments;

    @Expose
    @SerializedName("participantMessageStatusReport")
    private List<ParticipantMessageStatusReport> participantMessageStatusReportList;

    @Expose
    @SerializedName("x-type")
    private String xType;

    @Expose
    @SerializedName("dateTime")
    private int dateTime;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("senderAddress")
    private String senderAddress;

    @Expose
    @SerializedName("x-destinationAddress")
    private String xDestinationAddress;

    @Expose
    @SerializedName("resourceURL")
    private String resourceURL;

    /**
     * Constructor.
     *
     * @param text
     */
    public ChatMessage(String text){
        this.text = text;
    }

    /**
     * Creates the list on first use, so a message without attachments keeps attachments null, and
     * Gson, which omits null fields by default, then writes no attachment key. Each call appends
     * one entry and does not check for duplicates.
     */
    public void addAttachment(String name, String id){
        if (this.attachments == null){
            this.attachments = new ArrayList<Attachment>();
        }
        this.attachments.add(new Attachment(name,id));
    }

    /**
     * getter
     * @return
     */
    public String getText() {
        return text;
    }

    /**
     * getter
     * @return
     */
    public List<Attachment> getAttachments() {
        // Returns the live list, or null if nothing was added or parsed.
        return attachments;
    }

    /**
     * getter
     * @return Return xType parameter
     */
    public String getxType() {
        return xType;
    }

    /**
     * getter
     * @return Return dateTime parameter
     */
    public int getDateTime() {
        return dateTime;
    }

    /**
     * getter
     * @return Return status parameter
     */
    public String getStatus() {
        return status;
    }

    /**
     * getter
     * @return Return senderAddress parameter
     */
    public String getSenderAddress() {
        return senderAddress;
    }

    /**
     * getter
     * @return Return xDestinationAddress parameter
     */
    public String getDestinationAddress() {
        // Returns the value of the x-destinationAddress key; the getter name drops the x prefix.
        return xDestinationAddress;
    }

    /**
     * getter
     * @return Return resourceURL parameter
     */
    public String getResourceURL() {
        return resourceURL;
    }

    public List<ParticipantMessageStatusReport> getParticipantMessageStatusReportList() {
        return participantMessageStatusReportList;
    }

    /**
     * Stores the given list reference as is, replacing any parsed list.
     */
    public void setParticipantMessageStatusReportList(List<ParticipantMessageStatusReport> participantMessageStatusReportList) {
        this.participantMessageStatusReportList = participantMessageStatusReportList;
    }
}
