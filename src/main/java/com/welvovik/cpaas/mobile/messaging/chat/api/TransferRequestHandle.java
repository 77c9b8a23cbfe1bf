package com.welvovik.cpaas.mobile.messaging.chat.api;

/**
 * Handle for the transfer-transaction - this is an abstraction of a downstream API object
 * like the Call object used for making an upload/download request
 */
public interface TransferRequestHandle {
    /**
     * Stops the transfer; whether completion listeners still fire afterwards depends on the
     * implementation.
     */
    void cancel();
}
