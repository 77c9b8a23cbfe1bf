/*
 * Request and response bodies for answering a call, both wrapping a single Answer; a builder
 * creates the request from a correlator and answer text and adds optional custom parameters.
 */
package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.Answer;
import com.welvovik.cpaas.mobile.call.model.CustomParametersItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AnswerCall {

    @Expose
    protected Answer wrtcsAnswer;

    public Answer getWrtcsAnswer() {
        return wrtcsAnswer;
    }

    /**
     * Both subtypes share only the inherited wrtcsAnswer field and differ in type alone, so
     * requests and responses map to the same JSON shape.
     */
    public static class Request extends AnswerCall { }
    public static class Response extends AnswerCall { }


    /**
     * Builds a request holding one answer made from the correlator and answer text, with the
     * custom parameters added, if any.
     */
    public static class RequestBuilder {
        private Request request;
        private List<CustomParametersItem> customParameterList = new ArrayList<>();

        public RequestBuilder(String clientCorrelator, String answer) {
            request = new Request();
            request.wrtcsAnswer = new Answer(clientCorrelator, answer);
        }

        public RequestBuilder addCustomParameter(CustomParametersItem customParametersItem) {
            // Items are appended in call order; the list accepts duplicates and never checks them.
            customParameterList.add(customParametersItem);
            return this;
        }

        public Request build() {
            // The parameter array is set only when at least one item was added, so an answer built
            // without them keeps whatever the Answer constructor set. Each build returns the same
            // Request instance.
            if (!customParameterList.isEmpty()) {
                request.wrtcsAnswer.setxCustomParameters(customParameterList.toArray(new CustomParametersItem[0]));
            }
            return request;
        }
    }
}
