/*
 * Request body for the add and modify contact calls, wrapping one Contact under the JSON key
 * contact; it is fixed at construction.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.Contact;

public class SingleContactRequest {
    @SerializedName("contact")
    @Expose
    private Contact contact;

    public SingleContactRequest(Contact contact) {
        this.contact = contact;
    }
}
