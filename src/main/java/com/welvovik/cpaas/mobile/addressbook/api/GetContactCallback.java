/*
 * Reports fetching one contact: the Contact found, or a MobileError on failure.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.addressbook.model.Contact;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface GetContactCallback {
    void onSuccess(Contact contact);
    void onFail(MobileError error);
}
