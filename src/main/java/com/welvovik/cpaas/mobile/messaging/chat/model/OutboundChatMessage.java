/*
 * Builds the body of an outgoing chat message that holds only text and attachments, unlike
 * ChatMessage, which also carries parsed status and address fields.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OutboundChatMessage {

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("attachment")
    private List<OutboundAttachment> attachments;

    /**
     * Constructor.
     *
     * @param text
     */
    public OutboundChatMessage(String text) {
        this.text = text;
    }

    /**
     * Creates the list on the first call, so without attachments it stays null, and Gson by
     * default leaves the attachment key out.
     */
    public void addAttachment(String name, String id) {
        if (this.attachments == null) {
            this.attachments = new ArrayList<>();
        }
        this.attachments.add(new OutboundAttachment(name, id));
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
    public List<OutboundAttachment> getAttachments() {
        return attachments;
    }
}
