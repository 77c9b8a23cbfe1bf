/*
 * Callbacks reporting a finished download's saved file path or failure reason.
 */
package com.welvovik.cpaas.mobile.messaging.chat.api;

public interface DownloadCompleteListener {
    void downloadSuccess(String filePath);
    void downloadFail(String reason);
}
