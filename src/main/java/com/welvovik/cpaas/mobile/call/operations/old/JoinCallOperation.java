/*
 * Joins two existing sessions into a ThreeWayCall. The operation is valid only when the three-way
 * call's own state is allowed and both referenced sessions exist and are IN_CALL or ON_HOLD.
 * Execution marks the call JOINING, initializes WebRTC media from callType, and creates and sets
 * an outgoing offer through the handler supplied by the base class. The REST step sends a join
 * request carrying localOfferSDP and the custom parameters, then takes the new session id from the
 * response. The remote answer is applied as a final answer. Success moves the call to IN_CALL, and
 * failure disposes it as ENDED with the error's message.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.call.ThreeWayCall;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.call.operations.AnswerWaitingOperation;
import com.welvovik.cpaas.mobile.call.operations.CallStartOperationBase;
import com.welvovik.cpaas.mobile.call.operations.OperationInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinCallOperation extends CallStartOperationBase<ThreeWayCall> implements AnswerWaitingOperation
{
    /**
     * The states each of the two joined sessions must be in; anything else, such as RINGING,
     * rejects the join.
     */
    private ArrayList<CallState.Type> allowedPreviousSessionStates;
    /**
     * Sent unchanged with the join request.
     */
    private Map<String, String> customParameters;

    public JoinCallOperation(ThreeWayCall call, CallStartTypes callType, Map<String, String> customParameters)
    {
        super(call, "ThreeWayCall", "JoinCallOperation", callType);
        TAG = "JoinCallOperation";
        allowedPreviousSessionStates = new ArrayList<>();
        allowedPreviousSessionStates.add(CallState.Type.IN_CALL);
        allowedPreviousSessionStates.add(CallState.Type.ON_HOLD);
        this.customParameters = customParameters;
    }

    @Override
    protected boolean isValidOperation()
    {
        ThreeWayCall threeWayCall = getCall();
        // Both sessions are looked up by id through the call service, and a session that is not
        // found yields null, which fails validation.
        Call firstCall = threeWayCall.getCallService().getCallBySessionId(threeWayCall.getFirstSessionId());
        Call secondCall = threeWayCall.getCallService().getCallBySessionId(threeWayCall.getSecondSessionId());

        return (isCallStateAllowed()
                && firstCall != null
                && secondCall != null
                && allowedPreviousSessionStates.contains(firstCall.getCallState().getType())
                && allowedPreviousSessionStates.contains(secondCall.getCallState().getType()));
    }


    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        final ThreeWayCall call = getCall();
        // JOINING is set before media is initialized, so the call shows the join in progress while
        // the offer is being built.
        call.setCallState(CallState.Type.JOINING);
        // For example, CST_VIDEO gives the arguments (true, false) and CST_AUDIO_ONLY gives
        // (false, true); any other type gives (false, false).
        call.getWebRTCCall().initialize(callType == CallStartTypes.CST_VIDEO, callType == CallStartTypes.CST_AUDIO_ONLY, call.getLocalVideoView(), call.getRemoteVideoView());
        WebRTCHandler webRTCHandler = createWebRTCHandler(operationInterface);
        // The first flag is always true here, and the second is true only for CST_VIDEO.
        call.getWebRTCCall().createAndSetOutgoingOffer(true, (callType == CallStartTypes.CST_VIDEO), false, webRTCHandler);
    }


    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        final ThreeWayCall call = getCall();
        // localOfferSDP must already hold the offer produced during execution, since it is what
        // the server receives.
        RequestAdapter.getInstance().sendJoinCallRequest(call, localOfferSDP, customParameters,
                new RestResponseHandler("callControlResponse", "JoinCallStartResponse")
                {
                    @Override
                    public void onFinish(RestResponse response)
                    {
                        try
                        {
                            JSONObject obj = new JSONObject(response.getResponseBody());
                            // For example, a body of {"callControlResponse":{"sessionData":"s1"}}
                            // sets the session id to s1. If either key is missing, a JSONException
                            // is thrown.
                            call.setSessionId(obj.getJSONObject("callControlResponse").getString("sessionData"));
                            operationInterface.onFinish();
                        }
                        catch (JSONException e)
                        {
                            // A body that cannot be parsed fails the operation with
                            // ERROR_VALIDITY, and the session id is left unchanged.
                            MobileError error = new MobileError(ErrorType.ERROR_VALIDITY, "Response body cannot be parsed");
                            operationInterface.onFail(error);
                        }
                    }

                    @Override
                    public void onFail(MobileError error)
                    {
                        operationInterface.onFail(error);
                        LogManager.log(LogLevel.ERROR, JoinCallOperation.this.TAG, "SendingCallUpdate to server fail");
                    }
                });
    }

    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler)
    {
        // Passes false, unlike the provisional answer in SessionProgressOperation, which passes
        // true.
        getCall().getWebRTCCall().incomingAnswer(remoteSDPStr, false, webRTCHandler);
    }

    @Override
    protected void callSuccessOperationCallBack()
    {
        final ThreeWayCall call = getCall();
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error)
    {
        final ThreeWayCall call = getCall();
        // Reads the error's message, so this path expects a non-null error.
        CallState endCallState =  new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
        call.dispose(endCallState);
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

}
