package com.welvovik.cpaas.mobile.call.model.rest;

import com.google.gson.annotations.Expose;
import com.welvovik.cpaas.mobile.call.model.Answer;

/**
 * Wraps an answer under the wrtcsAnswer key; Request and Response share this one shape.
 */
public abstract class AnswerCall {

    @Expose
    protected Answer wrtcsAnswer;

    public Answer getWrtcsAnswer() {
        return wrtcsAnswer;
    }

    public static class Request extends AnswerCall { }
    public static class Response extends AnswerCall { }


    /**
     * Builds a request holding one answer made from the correlator and answer text.
     */
    public static class RequestBuilder {
        private Request request;

        public RequestBuilder(String clientCorrelator, String answer) {
            request = new Request();
            request.wrtcsAnswer = new Answer(clientCorrelator, answer);
        }

        public Request build() {
            return request;
        }
    }
}
