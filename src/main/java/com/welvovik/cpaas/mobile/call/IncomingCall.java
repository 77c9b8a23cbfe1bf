/*
 * Models a call received from the server, built either from an invitation notification or from a
 * session record; both constructors create the WebRTC call, keep the remote offer SDP and copy the
 * caller, callee and session id. The application's accept, ignore, reject and ringing-feedback
 * requests are each moved onto threadDispatcher's task thread. Accept and reject queue operations
 * on operationExecutor, while ignore and ringing feedback report their outcome to
 * callApplicationListener through threadDispatcher callbacks.
 */
package com.welvovik.cpaas.mobile.call;

import android.text.TextUtils;

import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.IncomingCallInterface;
import com.welvovik.cpaas.mobile.call.impls.adapters.RequestAdapter;
import com.welvovik.cpaas.mobile.call.model.WrtcsSession;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsSessionInvitationNotification;
import com.welvovik.cpaas.mobile.call.model.notification.WrtcsTurnCredentialsResponse;
import com.welvovik.cpaas.mobile.call.operations.ICallAcceptOperation;
import com.welvovik.cpaas.mobile.call.operations.ICallRejectOperation;
import com.welvovik.cpaas.mobile.call.operations.old.SlowStartAcceptOperation;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCCallManager;
import com.welvovik.cpaas.mobile.rest.RestResponse;
import com.welvovik.cpaas.mobile.rest.RestResponseHandler;
import com.welvovik.cpaas.mobile.utilities.TurnCredentials;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Map;

public class IncomingCall extends Call implements IncomingCallInterface {

    private static final String TAG = "IncomingCall";
    private String callerName;
    private Map<String, String> customSIPHeaders;

    /**
     * Built from a session invitation notification; the TURN credentials are resolved before
     * createWebRTCCall so the WebRTC call receives them at creation.
     */
    public IncomingCall(CPaaSCallService callService, CallApplicationListener applicationListener, WrtcsSessionInvitationNotification sessionInvitation) {
        super(callService);
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this, getTurnCredentials(callService.getUserInfo(), sessionInvitation.getWrtcsTurnCredentials()));
        setCallApplicationListener(applicationListener);
        // The offer SDP is kept for acceptCall, where a null or empty value selects the slow-start
        // path.
        remoteSDP = sessionInvitation.getOffer().getSdp();
        setCallerName(sessionInvitation.getOriginatorName());
        setCallerAddress(sessionInvitation.getOriginatorAddress());
        setCalleeAddress(sessionInvitation.gettParticipantAddress());
        setSessionId(sessionInvitation.getSessionId());
    }

    /**
     * Same setup as the invitation constructor, but every value is read from a WrtcsSession.
     */
    public IncomingCall(CPaaSCallService callService, CallApplicationListener applicationListener, WrtcsSession wrtcsSession) {
        super(callService);
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this, getTurnCredentials(callService.getUserInfo(), wrtcsSession.getWrtcsTurnCredentials()));
        setCallApplicationListener(applicationListener);
        remoteSDP = wrtcsSession.getOffer().getSdp();
        setCallerName(wrtcsSession.getOriginatorName());
        setCallerAddress(wrtcsSession.getOriginatorAddress());
        setCalleeAddress(wrtcsSession.gettParticipantAddress());
        setSessionId(wrtcsSession.getSessionId());
    }

    // Prefers the TURN credentials from the server response, falling back to the user's stored ones
    private TurnCredentials getTurnCredentials(UserInfo userInfo, WrtcsTurnCredentialsResponse turnResponse) {
        // Both username and password must be non-empty; a response with a username but an empty
        // password, or no response at all, falls back to userInfo.getTurnCredentials().
        if(turnResponse != null && !TextUtils.isEmpty(turnResponse.getUsername()) && !TextUtils.isEmpty(turnResponse.getPassword())) {
            LogManager.log(LogLevel.TRACE, TAG, "getTurnCredentials: Response body is: " + turnResponse.toString());
            return new TurnCredentials(turnResponse.getUsername(), turnResponse.getPassword(), turnResponse.getExpires());
        }
        LogManager.log(LogLevel.TRACE, TAG, "getTurnCredentials: Response body is empty, returning from user info");
        return userInfo.getTurnCredentials();
    }

    @Override
    public void acceptCall(final boolean videoCall) {
        // Delegates with null custom parameters, unlike OutgoingCall, which passes an empty map.
        acceptCall(videoCall, null);
    }

    @Override
    public void acceptCall(final boolean videoCall, final Map<String, String> customParameters) {
        // Like ignoreCall, rejectCall and sendRingingFeedback, the body runs through dispatchTask,
        // so the decision and queueing happen on the dispatcher's task thread, not the caller's.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Accepting call: callId: " + getId() + "Session ID: " + getSessionId());
                // Records the call creation time as call metric information before the accept
                // operation is queued.
                additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
                // Without an offer SDP, SlowStartAcceptOperation is queued; it is built without
                // the videoCall flag, which only reaches ICallAcceptOperation.
                if (remoteSDP == null || remoteSDP.equals("")) {
                    SlowStartAcceptOperation slowStartAcceptOperation = new SlowStartAcceptOperation(IncomingCall.this, customParameters);
                    // Accept work is queued on the operation executor rather than run inline on
                    // this task.
                    operationExecutor.addOperationToQueue(slowStartAcceptOperation);
                } else {
                    ICallAcceptOperation callAcceptOperation = new ICallAcceptOperation(IncomingCall.this, remoteSDP, videoCall, customParameters);
                    operationExecutor.addOperationToQueue(callAcceptOperation);
                }
            }
        });
    }

    @Override
    public void ignoreCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Ignoring call " + getSessionId());
                // Ignoring is allowed only in INITIAL or RINGING; from any other state, for
                // example ENDED, ignoreFailed is reported and the call is left untouched.
                if (getCallState().getType() != CallState.Type.INITIAL &&
                        getCallState().getType() != CallState.Type.RINGING) {
                    CallState.Type currentState = getCallState().getType();
                    final MobileError error = new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "ignoreCall is not available in call state: " + currentState);
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            callApplicationListener.ignoreFailed(IncomingCall.this, error);
                        }
                    });
                    return;
                }

                // The ENDED state carries the IGNORED_BY_LOCAL reason code, and the call is
                // disposed before ignoreSucceed is queued to the application.
                CallState endCallState = new CallState(CallState.Type.ENDED, "Ignored by local user", CallState.IGNORED_BY_LOCAL);
                dispose(endCallState);
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        callApplicationListener.ignoreSucceed(IncomingCall.this);
                    }
                });
            }
        });
    }

    @Override
    public void rejectCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Rejecting call " + getSessionId());
                // Unlike ignoreCall, no state check is made before the reject operation is queued.
                ICallRejectOperation callRejectOperation = new ICallRejectOperation(IncomingCall.this);
                operationExecutor.addOperationToQueue(callRejectOperation);
            }
        });
    }

    /**
     * Tells the server that this call rings; the result reaches ringingFeedbackSucceeded or
     * ringingFeedbackFailed.
     */
    @Override
    public void sendRingingFeedback() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Sending ringing feedback for call " + getSessionId());
                // The request is sent from the task thread; its response handler then moves each
                // outcome back to the application through dispatchCallback.
                RequestAdapter.getInstance().sendRingingFeedbackRequest(IncomingCall.this, new RestResponseHandler("callControlResponse", "RingingFeedbackHandler") {
                    @Override
                    public void onFinish(RestResponse response) {
                        // The call is passed along so the call-aware dispatchCallback can skip
                        // this callback if the call has already ended.
                        threadDispatcher.dispatchCallback(new Runnable() {
                            @Override
                            public void run() {
                                callApplicationListener.ringingFeedbackSucceeded(IncomingCall.this);
                            }
                        }, IncomingCall.this);
                    }

                    @Override
                    public void onFail(final MobileError error) {
                        threadDispatcher.dispatchCallback(new Runnable() {
                            @Override
                            public void run() {
                                callApplicationListener.ringingFeedbackFailed(IncomingCall.this, error);
                            }
                        }, IncomingCall.this);
                    }
                });
            }
        });
    }

    @Override
    public String getCallerName() {
        return callerName;
    }

    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public Map<String, String> getCustomSIPHeaders() {
        return customSIPHeaders;
    }

    private void setCustomSIPHeaders(Map<String, String> customSIPHeaders) {
        this.customSIPHeaders = customSIPHeaders;
    }

}
