/*
 * Reports deleting a contact: plain success with no data, or a MobileError.
 */
package com.welvovik.cpaas.mobile.addressbook.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface DeleteContactCallback {
    void onSuccess();
    void onFail(MobileError error);
}
