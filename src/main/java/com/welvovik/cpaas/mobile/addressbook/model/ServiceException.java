package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The service exception of a request error: its message id, text and the text's variables.
 */
public class ServiceException {

    @Expose
    @SerializedName( "messageId" )
    private String messageId;

    @Expose
    @SerializedName( "text" )
    private String text;

    /**
     * The variables of text as the server sends them; null when the key is absent.
     */
    @Expose
    @SerializedName( "variables" )
    private List<String> variables;
}
