package com.welvovik.cpaas.mobile.messaging.sms.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvovik.cpaas.mobile.messaging.sms.model.SMSThreadList;

/**
 * POJO class to store the response of fetch all sms threads
 */
public class FetchAllSMSThreadsResponse {

    @Expose
    @SerializedName ("smsThreadList")
    private SMSThreadList smsThreadList;

    @Expose
    @SerializedName ("resourceURL")
    private String resourceURL;

    /**
     * Returns null when the response carried no "smsThreadList" key; resourceURL is parsed but has
     * no getter.
     */
    public SMSThreadList getSmsThreadList() {
        return smsThreadList;
    }

}
