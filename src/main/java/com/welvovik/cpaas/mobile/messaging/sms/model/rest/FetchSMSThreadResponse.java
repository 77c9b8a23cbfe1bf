package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSThread;

/**
 * POJO class to store the response of sms thread fetch
 */

public class FetchSMSThreadResponse {

    /**
     * Mapped from the "smsThread" key; stays null if the key is absent.
     */
    @Expose
    @SerializedName ("smsThread")
    private SMSThread smsThread;

    public SMSThread getSmsThread() {
        return smsThread;
    }

}
