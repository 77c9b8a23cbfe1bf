/*
 * Gson target for the contacts list response, exposing the parsed collection through a getter and
 * setter.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.ContactCollection;

public class MultipleContactsResponse {

    @SerializedName("contactCollection")
    @Expose
    private ContactCollection contactCollection;

    /**
     *
     * @return
     * The contactCollection
     */
    public ContactCollection getContactCollection() {
        return contactCollection;
    }

    /**
     *
     * @param contactCollection
     * The contactCollection
     */
    public void setContactCollection(ContactCollection contactCollection) {
        this.contactCollection = contactCollection;
    }

}
