/*
 * Request body that wraps one address book list under the JSON key list, as sent by the add and
 * update list calls.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.AddressBookList;

public class SingleAddressBookListRequest {
    @SerializedName("list")
    @Expose
    public AddressBookList list;

    public SingleAddressBookListRequest(AddressBookList addressBookList) {
        this.list = addressBookList;
    }
}
