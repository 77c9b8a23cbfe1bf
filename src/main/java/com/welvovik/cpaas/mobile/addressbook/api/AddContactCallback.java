/*
 * Reports the result of adding a contact: a Contact, or a MobileError on failure.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.addressbook.model.Contact;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface AddContactCallback {
    void onSuccess(Contact contact);
    void onFail(MobileError error);
}
