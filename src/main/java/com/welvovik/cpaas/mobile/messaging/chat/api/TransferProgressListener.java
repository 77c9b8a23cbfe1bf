package com.welvovik.cpaas.mobile.messaging.chat.api;

/**
 * Listener for updates on the progress of a transfer-operation
 */
public interface TransferProgressListener {
    /**
     * Progress callback - be careful, this could be invoked in the UI thread
     *
     * @param bytesTransferred the number of bytes transferred so far
     * @param totalBytes       the total number of bytes to be transferred
     */
    void reportProgress(long bytesTransferred, long totalBytes);
}
