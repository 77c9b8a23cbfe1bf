/*
 * Holds a subscription request as a target URL and a JSON body, both set in the constructor and
 * only read afterwards.
 */
package com.welvovik.cpaas.mobile.utilities.services;

import org.json.JSONObject;

public class ServiceSubscription{
    private String mUrl;
    private JSONObject mRequestBody;

    public ServiceSubscription(String url, JSONObject body){
        this.mUrl = url;
        this.mRequestBody = body;
    }

    public String getUrl(){
        return mUrl;
    }

    public JSONObject getRequestBody(){
        return mRequestBody;
    }
}
