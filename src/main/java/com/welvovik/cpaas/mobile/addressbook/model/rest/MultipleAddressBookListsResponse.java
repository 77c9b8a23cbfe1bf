/*
 * Gson target for a response holding several address book lists.
 */
package com.welvovik.cpaas.mobile.addressbook.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.addressbook.model.AddressBookListCollection;

public class MultipleAddressBookListsResponse {
    /**
     * Read from the JSON key listCollection.
     */
    @SerializedName("listCollection")
    @Expose
    public AddressBookListCollection addressBookListCollection;
}
