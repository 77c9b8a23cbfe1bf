/*
 * Request body that sets a message's status: the status string becomes a MessageStatusReport under
 * "messageStatusReport", the same key that ChatMessageStatusResponse reads.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.MessageStatusReport;

public class SetMessageStatusRequest {

    @SerializedName("messageStatusReport")
    @Expose
    private MessageStatusReport messageStatusReport;

    public SetMessageStatusRequest(String status) {
        this.messageStatusReport = new MessageStatusReport(status);
    }

    public MessageStatusReport getMessageStatusReport() {
        return messageStatusReport;
    }
}
