package com.welvovik.cpaas.mobile.messaging.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * This interface is used for sending a message, delete a message and creating a conversation.
 */
public interface MessagingCallback {

    /**
     * triggered by the mobile backend upon success terminating the triggering action.
     */
    public void onSuccess();

    /**
     * triggered in case of any error.
     * @param error Details of the error through {@link MobileError} object.
     */
    public void onFail(MobileError error);
}
