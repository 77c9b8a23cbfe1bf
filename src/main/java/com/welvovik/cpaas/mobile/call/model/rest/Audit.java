/*
 * Request and response bodies for a session status audit, each wrapping one WrtcsSessionStatus;
 * the builder fills the request from a correlator and a status string.
 */
package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.WrtcsSessionStatus;

public abstract class Audit {

    @Expose
    protected WrtcsSessionStatus wrtcsSessionStatus;

    public WrtcsSessionStatus getWrtcsSessionStatus() {
        return wrtcsSessionStatus;
    }

    public static class Request extends Audit { }

    public static class Response extends Audit { }


    public static class RequestBuilder {
        private Request request;


        /**
         * The session status is created up front, so build just hands back this same Request on
         * every call.
         */
        public RequestBuilder(String clientCorrelator, String status) {
            request = new Request();
            request.wrtcsSessionStatus = new WrtcsSessionStatus(clientCorrelator, status);
        }

        public Request build() {
            return request;
        }
    }
}
