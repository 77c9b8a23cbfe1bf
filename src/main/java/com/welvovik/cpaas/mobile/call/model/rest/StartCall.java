/*
 * Request and response bodies for starting a call, each wrapping one WrtcsSession. The nested
 * RequestBuilder creates the session and its offer at construction. It sets the offer type and
 * participant name directly and gathers candidates, custom parameters, supported features and
 * joins in lists. The list contents are written into the session only when build runs.
 */
package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.CustomParametersItem;
import com.welvovik.cpaas.mobile.call.model.Offer;
import com.welvovik.cpaas.mobile.call.model.WrtcsSession;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class StartCall {

    @Expose
    protected WrtcsSession wrtcsSession;

    public WrtcsSession getWrtcsSession() {
        return wrtcsSession;
    }

    public static class Request extends StartCall { }
    public static class Response extends StartCall { }

    public static class RequestBuilder {
        private Request request;
        private List<String> iceCandidateList;
        private List<CustomParametersItem> customParameterList;

        private List<String> supportedList;
        private List<String> joinList;

        /**
         * Session and offer exist from the start, so offerType and tParticipantName can write into
         * them immediately; the lists begin empty so the add methods need no null checks.
         */
        public RequestBuilder(String clientCorrelator, String offerSdp, String tParticipantAddress) {
            request = new Request();
            iceCandidateList = new ArrayList<>();
            customParameterList = new ArrayList<>();
            supportedList = new ArrayList<>();
            joinList = new ArrayList<>();
            request.wrtcsSession = new WrtcsSession(clientCorrelator, new Offer(offerSdp), tParticipantAddress);
        }

        /**
         * Candidates keep their insertion order and reach the offer only at build time as
         * latestIceCandidates.
         */
        public RequestBuilder addIceCandidate(String iceCandidate) {
            this.iceCandidateList.add(iceCandidate);
            return this;
        }

        public RequestBuilder offerType(String offerType) {
            request.wrtcsSession.getOffer().setType(offerType);
            return this;
        }

        public RequestBuilder tParticipantName(String tParticipantName) {
            request.wrtcsSession.settParticipantName(tParticipantName);
            return this;
        }



        public RequestBuilder addCustomParameter(CustomParametersItem customParametersItem) {
            customParameterList.add(customParametersItem);
            return this;
        }

        public RequestBuilder addSupportedFeature(String supportedFeature) {
            supportedList.add(supportedFeature);
            return this;
        }

        public RequestBuilder addJoin(String join) {
            joinList.add(join);
            return this;
        }



        /**
         * Returns null for an empty list so the session field stays null rather than holding an
         * empty array; otherwise it returns an array of the given runtime class, e.g. three
         * parameters become a CustomParametersItem[3].
         */
        private <T> T[] getArrayFromList(List<T> list, Class<T> clazz) {

            return list.isEmpty() ? null : list.toArray((T[]) Array.newInstance(clazz, list.size()));
        }

        /**
         * Copies the current lists into the session on each call and returns the same Request
         * every time, so a repeated build overwrites earlier arrays and an empty list sets its
         * field back to null.
         */
        public Request build() {

            this.request.wrtcsSession.getOffer().setLatestIceCandidates(getArrayFromList(iceCandidateList, String.class));
            this.request.wrtcsSession.setxCustomParameters(getArrayFromList(customParameterList, CustomParametersItem.class));

            this.request.wrtcsSession.setxSupported(getArrayFromList(supportedList, String.class));
            this.request.wrtcsSession.setJoin(getArrayFromList(joinList, String.class));
            return request;
        }
    }
}
