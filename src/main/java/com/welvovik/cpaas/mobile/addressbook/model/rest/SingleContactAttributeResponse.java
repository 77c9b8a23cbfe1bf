/*
 * Gson target for the attribute update response, holding the one Attribute returned under the key
 * attribute.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.Attribute;

public class SingleContactAttributeResponse {

    /**
     * Null when the response JSON omits the attribute key.
     */
    @SerializedName("attribute")
    @Expose
    private Attribute attribute;

    /**
     * @return The attribute
     */
    public Attribute getAttribute() {
        return attribute;
    }

    /**
     * @param attribute The attribute
     */
    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

}
