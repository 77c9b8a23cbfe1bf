/*
 * Deserialization target for the send SMS reply. It reuses the outbound request type under the
 * same outboundSMSMessageRequest key, so the reply is read with the request's structure and
 * exposed through the getter.
 */
package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.OutboundSMSMessageRequest;

/**
 * POJO class to store the response of send sms
 */

public class SendSMSResponse {

    @Expose
    @SerializedName ("outboundSMSMessageRequest")
    OutboundSMSMessageRequest outboundSMSMessageRequest;

    public OutboundSMSMessageRequest getOutboundSMSMessageRequest() {
        return outboundSMSMessageRequest;
    }

}
