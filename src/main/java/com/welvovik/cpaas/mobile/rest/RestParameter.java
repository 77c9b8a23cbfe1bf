package com.welvovik.cpaas.mobile.rest;

import com.welvovik.cpaas.mobile.messaging.chat.model.NameValuePair;

/**
 * One name and value: a header or a query parameter.
 */
public class RestParameter extends NameValuePair {

    public RestParameter(String name, String value) {
        super(name, value);
    }

    /**
     * Formats like an HTTP header line, e.g. "Accept: application/json".
     */
    @Override
    public String toString() {
        return getName() + ": " + getValue();
    }
}
