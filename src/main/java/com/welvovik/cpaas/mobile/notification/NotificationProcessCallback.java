package com.welvovik.cpaas.mobile.notification;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * NotificationProcessCallback to notify source if the notification processing is successful or not
 */
public interface NotificationProcessCallback {

    /**
     * called if the notification is processed successfully
     */
    void onSuccess();

    /**
     * called if the notification is not processed successfully
     */
    void onFail(MobileError error);
}
