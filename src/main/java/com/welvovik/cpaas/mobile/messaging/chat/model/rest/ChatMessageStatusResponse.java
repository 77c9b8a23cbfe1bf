/*
 * Response body for a chat message status query; Gson reads the "messageStatusReport" object into
 * the field, and the getter returns null if the response lacks it.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.chat.model.MessageStatusReport;

public class ChatMessageStatusResponse {

    @SerializedName("messageStatusReport")
    @Expose
    private MessageStatusReport messageStatusReport;

    public MessageStatusReport getMessageStatusReport() {
        return messageStatusReport;
    }

}
