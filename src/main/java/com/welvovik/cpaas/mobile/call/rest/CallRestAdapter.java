/*
 * Static helpers that turn call actions into asynchronous Retrofit requests against the signaling
 * REST API. Each helper reads the user name and access token from UserInfo, sends "Bearer " plus
 * the token as Authorization, and enqueues the call so the result reaches the supplied callback
 * later. Most helpers first derive a client correlator from the user name. If that derivation
 * throws, they call callback.onFailure with a null Retrofit Call and return without sending
 * anything.
 */
package com.welvovik.cpaas.mobile.call.rest;

import com.welvovik.cpaas.mobile.call.IncomingCall;
import com.welvovik.cpaas.mobile.call.OutgoingCall;
import com.welvovik.cpaas.mobile.call.model.CustomParametersItem;
import com.welvovik.cpaas.mobile.call.model.rest.AnswerCall;
import com.welvovik.cpaas.mobile.call.model.rest.Audit;
import com.welvovik.cpaas.mobile.call.model.rest.PollUrl;
import com.welvovik.cpaas.mobile.call.model.rest.StartCall;
import com.welvovik.cpaas.mobile.call.model.rest.Turn;
import com.welvovik.cpaas.mobile.call.model.rest.UpdateCall;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.rest.RestManager;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class CallRestAdapter {
    public static void sendOutgoingCallRequest(OutgoingCall call, String offerSdp,
                                               Map<String, String> customParameters, Callback<StartCall.Response> callback) {

        UserInfo info = call.getCallService().getUserInfo();
        String clientCorrelator;
        try {
            // A MobileException here ends the request before any network work. Callers' onFailure
            // must therefore accept a null Call argument.
            clientCorrelator = Globals.getClientCorrelator(info.getUserName());
        } catch (MobileException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
            return;
        }
        StartCall.RequestBuilder builder = new StartCall.RequestBuilder(clientCorrelator, offerSdp, "sip:" + call.getTerminatorAddress());
        builder.tParticipantName(call.getTerminatorAddress());

        if (customParameters != null) {
            for (Map.Entry<String, String> item : customParameters.entrySet()) {
                // Entries with a null key or a null value are skipped. The map {"a":"1","b":null}
                // adds only the "a" parameter, and a null map adds none.
                if ((item.getKey() != null) && (item.getValue() != null)) {
                    builder.addCustomParameter(new CustomParametersItem(item.getKey(), item.getValue()));
                }
            }
        }
        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);
        Call<StartCall.Response> startCall = restClient.startCall(info.getUserName(),
                "Bearer " + info.getAccessToken(), builder.build());
        // enqueue returns at once. The callback's onResponse or onFailure is called later by
        // Retrofit.
        startCall.enqueue(callback);
    }

    public static void sendAcceptCallRequest(IncomingCall call, String answerSdp, Map<String, String> customParameters,
                                             Callback<AnswerCall.Response> callback) {
        UserInfo info = call.getCallService().getUserInfo();
        String clientCorrelator;
        try {
            clientCorrelator = Globals.getClientCorrelator(info.getUserName());
        } catch (MobileException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
            return;
        }
        AnswerCall.RequestBuilder builder = new AnswerCall.RequestBuilder(clientCorrelator, answerSdp);
        if (customParameters != null) {
            for (Map.Entry<String, String> item : customParameters.entrySet()) {
                if ((item.getKey() != null) && (item.getValue() != null)) {
                    builder.addCustomParameter(new CustomParametersItem(item.getKey(), item.getValue()));
                }
            }
        }
        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);

        // Accepting uses the session id of the incoming call to address the answer endpoint.
        Call<AnswerCall.Response> answerCall = restClient.answerCall(info.getUserName(), call.getSessionId(),
                "Bearer " + info.getAccessToken(), builder.build());
        answerCall.enqueue(callback);
    }

    public static void sendEndCallRequest(com.welvovik.cpaas.mobile.call.Call call, Callback<ResponseBody> callback) {
        UserInfo info = call.getCallService().getUserInfo();
        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);
        // No correlator is needed to end a call, so this request has no early failure path.
        Call<ResponseBody> endCall = restClient.endCall(info.getUserName(), call.getSessionId(), "Bearer " + info.getAccessToken());
        endCall.enqueue(callback);
    }

    public static void sendRejectCallRequest(com.welvovik.cpaas.mobile.call.Call call, Callback<ResponseBody> callback) {
        UserInfo info = call.getCallService().getUserInfo();
        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);
        // Rejecting sends the same DELETE to the session endpoint as sendEndCallRequest.
        Call<ResponseBody> endCall = restClient.endCall(info.getUserName(),
                call.getSessionId(), "Bearer " + info.getAccessToken());
        endCall.enqueue(callback);
    }

    public static void sendAuditRequest(com.welvovik.cpaas.mobile.call.Call call, Callback<Audit.Response> callback) {
        UserInfo info = call.getCallService().getUserInfo();
        String clientCorrelator;
        try {
            clientCorrelator = Globals.getClientCorrelator(info.getUserName());
        } catch (MobileException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
            return;
        }
        // The audit always reports the status "Connected" for the session.
        Audit.RequestBuilder builder = new Audit.RequestBuilder(clientCorrelator, "Connected");
        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);
        Call<Audit.Response> auditCall = restClient.audit(info.getUserName(), call.getSessionId(),
                "Bearer " + info.getAccessToken(), builder.build());
        auditCall.enqueue(callback);
    }

    public static void sendUpdateCallRequest(com.welvovik.cpaas.mobile.call.Call call, String offerSdp,
                                             Callback<UpdateCall.Response> callback) {
        UserInfo info = call.getCallService().getUserInfo();
        String clientCorrelator;
        try {
            clientCorrelator = Globals.getClientCorrelator(info.getUserName());
        } catch (MobileException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
            return;
        }
        UpdateCall.RequestBuilder builder = new UpdateCall.RequestBuilder(clientCorrelator, offerSdp);

        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);
        // The update carries only the correlator and the new offer SDP, with no custom parameters.
        Call<UpdateCall.Response> updateCall = restClient.update(info.getUserName(), call.getSessionId(),
                "Bearer " + info.getAccessToken(), builder.build());
        updateCall.enqueue(callback);
    }

    public static void sendRespondCallUpdateRequest(com.welvovik.cpaas.mobile.call.Call call, String answerSdp,
                                                    Callback<AnswerCall.Response> callback) {
        UserInfo info = call.getCallService().getUserInfo();
        String clientCorrelator;
        try {
            clientCorrelator = Globals.getClientCorrelator(info.getUserName());
        } catch (MobileException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
            return;
        }
        AnswerCall.RequestBuilder builder = new AnswerCall.RequestBuilder(clientCorrelator, answerSdp);
        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);

        // A reply to a remote update uses the same answer endpoint and request type as accepting a
        // call, built from the answer SDP.
        Call<AnswerCall.Response> answerCall = restClient.answerCall(info.getUserName(), call.getSessionId(),
                "Bearer " + info.getAccessToken(), builder.build());
        answerCall.enqueue(callback);
    }


    /**
     * Takes UserInfo directly rather than a call, and sends no correlator or user name, only the
     * token and the given URL.
     */
    public static void sendPollUrlRequest(UserInfo info, String pollUrl,
                                          Callback<PollUrl.Response> callback) {

        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);
        Call<PollUrl.Response> call = restClient.pollUrl(pollUrl, "Bearer " + info.getAccessToken());
        call.enqueue(callback);
    }

    public static void sendTurnRequest(UserInfo info, Callback<Turn.Response> callback) {
        String clientCorrelator;
        try {
            clientCorrelator = Globals.getClientCorrelator(info.getUserName());
        } catch (MobileException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
            return;
        }
        // The TURN request carries only the correlator, with the user name in the path.
        Turn.RequestBuilder builder = new Turn.RequestBuilder(clientCorrelator);
        CallRestClient restClient = RestManager.getInstance().getRestClient(CallRestClient.class);
        Call<Turn.Response> call = restClient.turn(info.getUserName(), "Bearer " + info.getAccessToken(), builder.build());
        call.enqueue(callback);
    }
}
