/*
 * Represents a call placed by the local user from an originator to a terminator address. The
 * establish methods first check, on the dispatcher's task thread, that the call is still INITIAL.
 * If so, createOutgoingCall records a creation metric and queues a CallStartOperation of the
 * chosen start type; otherwise the failure is reported to the listener and the call is disposed as
 * ended by error.
 */
package com.welvovik.cpaas.mobile.call;

import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallInterface;
import com.welvovik.cpaas.mobile.call.operations.CallStartOperation;
import com.welvovik.cpaas.mobile.call.operations.CallStartOperationBase;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCCallManager;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Collections;
import java.util.Map;

public class OutgoingCall extends Call implements OutgoingCallInterface {

  private static final String TAG = "OutgoingCall";
  private String originatorAddress;
  private String terminatorAddress;

  protected OutgoingCall(CPaaSCallService callService, String originatorAddress, String terminatorAddress, CallApplicationListener listener) {
    super(callService);
    this.originatorAddress = originatorAddress;
    this.terminatorAddress = terminatorAddress;
    callApplicationListener = listener;
    // Uses the user's stored TURN credentials directly; unlike IncomingCall there is no server
    // response to prefer.
    webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this, callService.getUserInfo().getTurnCredentials());
  }

  @Override
  public void establishCall(boolean videoCall) {
    establishCall(videoCall, Collections.<String, String>emptyMap());
  }

  @Override
  public void establishCall(final boolean videoCall, final Map<String, String> customParameters) {
    // Preferred media is set on the caller's thread before the task is queued, so it changes even
    // if the state check later fails.
    preferedMediaAttributes.setLocalAudio(true);
    preferedMediaAttributes.setLocalVideo(videoCall);
    threadDispatcher.dispatchTask(new Runnable() {
      @Override
      public void run() {
        // Only an INITIAL call can be established; an attempt once the state has left INITIAL
        // reports establishCallFailed and also disposes this call with ENDED_BY_ERROR.
        if (getCallState().getType() != CallState.Type.INITIAL) {
          MobileError error = new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "establish call is not allowed when the current call state is " + getCallState().getType());
          establishCallFailed(error);
          return;
        }
        createOutgoingCall(videoCall, false, customParameters);
      }
    });
  }

  @Override
  public void establishAudioCall() {
    establishAudioCall(Collections.<String, String>emptyMap());
  }

  @Override
  public void establishAudioCall(final Map<String, String> customParameters) {
    threadDispatcher.dispatchTask(new Runnable() {
      @Override
      public void run() {
        if (getCallState().getType() != CallState.Type.INITIAL) {
          MobileError error = new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "establish call is not allowed when the current call state is " + getCallState().getType());
          establishCallFailed(error);
          return;
        }
        createOutgoingCall(false, true, customParameters);
      }
    });
  }

  protected void createOutgoingCall(boolean videoCall, boolean singleMLine, Map<String, String> customParameters) {
    LogManager.log(LogLevel.INFO, TAG, "Establishing call between {" + originatorAddress + ":" + terminatorAddress + "}");
    additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
    // singleMLine takes priority over videoCall: videoCall true with singleMLine true gives
    // CST_AUDIO_ONLY, true with false gives CST_VIDEO, and false with false gives CST_AUDIO.
    CallStartOperation callStartOperation = new CallStartOperation(this, singleMLine ? CallStartOperationBase.CallStartTypes.CST_AUDIO_ONLY :
        (videoCall ? CallStartOperationBase.CallStartTypes.CST_VIDEO : CallStartOperationBase.CallStartTypes.CST_AUDIO), customParameters);
    operationExecutor.addOperationToQueue(callStartOperation);
  }

  private void establishCallFailed(final MobileError error) {
    // The failure callback is queued before dispose; dispatchCallback checks the call's state when
    // it is called and skips ENDED calls, so this order keeps the report from being dropped.
    threadDispatcher.dispatchCallback(new Runnable() {
      @Override
      public void run() {
        callApplicationListener.establishCallFailed(OutgoingCall.this, error);
      }
    }, OutgoingCall.this);
    CallState endCallState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
    dispose(endCallState);
  }

  @Override
  public String getOriginatorAddress() {
    return originatorAddress;
  }

  public String getTerminatorAddress() {
    return terminatorAddress;
  }
}
