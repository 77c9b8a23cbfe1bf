package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A name and its value, as the server lists file attributes: {"name": ..., "value": ...}.
 */
public class NameValuePair {

    /**
     * Gson reads and writes these under "name" and "value"; Attribute, RestParameter and
     * CustomParametersItem share this JSON shape.
     */
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("value")
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
