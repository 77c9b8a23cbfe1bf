/*
 * Reports retrieving the contacts of an address book: a List of Contact, or a MobileError.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.addressbook.model.Contact;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.List;

public interface RetrieveContactsCallback {
    void onSuccess(List<Contact> contacts);
    void onFail(MobileError error);
}
