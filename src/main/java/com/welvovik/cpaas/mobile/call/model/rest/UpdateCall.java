/*
 * Request and response bodies for updating a call, each wrapping one WrtcsOffer; the builder makes
 * the offer from a correlator and an SDP string.
 */
package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.WrtcsOffer;

public abstract class UpdateCall {

    @Expose
    protected WrtcsOffer wrtcsOffer;

    public WrtcsOffer getWrtcsOffer() {
        return wrtcsOffer;
    }

    public static class Request extends UpdateCall { }
    public static class Response extends UpdateCall { }

    public static class RequestBuilder {
        private Request request;

        /**
         * The offer is built at once from the correlator and SDP, so build returns this same
         * request unchanged.
         */
        public RequestBuilder(String clientCorrelator, String sdp) {
            request = new Request();
            request.wrtcsOffer = new WrtcsOffer(clientCorrelator, sdp);
        }

        public Request build() {
            return request;
        }
    }
}
