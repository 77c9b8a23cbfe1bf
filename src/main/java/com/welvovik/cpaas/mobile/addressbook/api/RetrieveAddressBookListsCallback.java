/*
 * Reports retrieving address book lists: a List of them, or a MobileError on failure.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.addressbook.model.AddressBookList;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

public interface RetrieveAddressBookListsCallback {
    void onSuccess(List<AddressBookList> addressBookLists);
    void onFail(MobileError error);
}
