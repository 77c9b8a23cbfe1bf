/*
 * Reports removing a contact attribute: plain success, or a MobileError.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface RemoveAttributeCallback {
    void onSuccess();
    void onFail(MobileError error);
}
