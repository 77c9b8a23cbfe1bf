/*
 * Gson target for a response carrying one address book list under the JSON key list.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.AddressBookList;

public class SingleAddressBookListResponse {

    @SerializedName("list")
    @Expose
    public AddressBookList list;

    }
