/*
 * Reports updating a contact attribute: an Attribute, or a MobileError on failure.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.addressbook.model.Attribute;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface UpdateAttributeCallback {
    void onSuccess(Attribute attribute);
    void onFail(MobileError error);
}
