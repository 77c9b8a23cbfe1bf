/*
 * Reports fetching one address book list: the list itself, or a MobileError on failure.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.addressbook.model.AddressBookList;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface GetAddressBookListCallback {
    void onSuccess(AddressBookList addressBookList);
    void onFail(MobileError error);
}
