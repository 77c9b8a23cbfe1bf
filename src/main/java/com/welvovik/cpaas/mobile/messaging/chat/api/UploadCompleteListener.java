package com.welvovik.cpaas.mobile.messaging.chat.api;

import com.welvovik.cpaas.mobile.messaging.api.Attachment;

/**
 * Reports the end of an attachment upload; on success the attachment can then be referenced in an
 * outbound message.
 */
public interface UploadCompleteListener {
    /**
     * Callback for the success case - be careful, this could be invoked in the UI thread
     *
     * @param attachment the uploaded attachment
     */
    void uploadSuccess(Attachment attachment);

    /**
     * Callback for the failure case - be careful, this could be invoked in the UI thread
     *
     * @param reason the failure reason
     */
    void uploadFail(String reason);
}
