/*
 * Holds an uploaded file's name-value pairs. With no SerializedName, the JSON key is the field
 * name, attribute.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes of an uploaded file.
 */
public class FileUploadedAttributes {

    @Expose
    private List<NameValuePair> attribute;

    /**
     * Default constructor.
     */
    FileUploadedAttributes(){
        // Gson calls this no-argument constructor, so without the key the list stays empty rather
        // than null.
        this.attribute = new ArrayList<NameValuePair>();
    }

    public List<NameValuePair> getAttributeList() {
        return attribute;
    }
}
