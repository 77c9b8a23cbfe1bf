package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An uploaded file referred to by an outgoing chat message.
 */
public class OutboundAttachment {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("x-id")
    private String id;

    /**
     * The id is written under the JSON key "x-id", not under its field name.
     */
    public OutboundAttachment(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
