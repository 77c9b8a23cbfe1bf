/*
 * Request body for sending a chat message: the text content is wrapped in an OutboundChatMessage.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.OutboundChatMessage;

public class SendChatRequest {
    /**
     * The field is serialized under the key "chatMessage" rather than under its own name.
     */
    @SerializedName("chatMessage")
    @Expose
    private OutboundChatMessage outboundChatMessage;

    public SendChatRequest(String content) {
        this.outboundChatMessage = new OutboundChatMessage(content);
    }

    public OutboundChatMessage getOutboundChatMessage() {
        return outboundChatMessage;
    }
}
