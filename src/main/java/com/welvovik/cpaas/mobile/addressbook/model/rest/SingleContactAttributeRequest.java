/*
 * Request body for the attribute update call, wrapping one Attribute under the JSON key attribute;
 * it is fixed at construction, having no setter.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.Attribute;

public class SingleContactAttributeRequest {
    @SerializedName("attribute")
    @Expose
    private Attribute attribute;


    public SingleContactAttributeRequest(Attribute attribute) {
        this.attribute = attribute;
    }

}
