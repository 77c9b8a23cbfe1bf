/*
 * Places an outgoing call that joins two existing sessions, identified by their session ids, into
 * one. Every establish variant maps its arguments to a start type and, on the dispatcher's task
 * thread, queues a JoinCallOperation for this call. Transfer requests are only logged as errors.
 */
package com.welvovik.cpaas.mobile.call;

import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.call.api.OutgoingCallInterface;
import com.welvovik.cpaas.mobile.call.operations.CallStartOperationBase;
import com.welvovik.cpaas.mobile.call.operations.old.JoinCallOperation;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCCallManager;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Collections;
import java.util.Map;

/**
 * Three way call is an outgoing call that combines two existing calls into one.
 * You can interact with a ThreeWayCall object through the regular outgoing call
 * interface, apart from the fact that transfers are not supported.
 */
public class ThreeWayCall extends Call implements OutgoingCallInterface {
  /**
   * Session ids of the two calls being combined; both are logged when the join is triggered.
   */
  private String firstSessionId;
  private String secondSessionId;
  /**
   * Neither referUrl nor fromAddress is set by this class's constructor or establish methods; they
   * are filled in only through their public setters.
   */
  private String referUrl;
  private String fromAddress;
  private static final String TAG = "ThreeWayCall";

  public ThreeWayCall(CPaaSCallService callService, String firstSessionId, String secondSessionId, CallApplicationListener callApplicationInterface) {
    super(callService);
    setFirstSessionId(firstSessionId);
    setSecondSessionId(secondSessionId);
    this.callApplicationListener = callApplicationInterface;
    // TURN credentials come from the stored user info, as for OutgoingCall.
    this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this, callService.getUserInfo().getTurnCredentials());
  }

  public String getFirstSessionId() {
    return firstSessionId;
  }

  public void setFirstSessionId(String sessionId) {
    this.firstSessionId = sessionId;
  }

  public String getSecondSessionId() {
    return secondSessionId;
  }

  public void setSecondSessionId(String secondSessionId) {
    this.secondSessionId = secondSessionId;
  }

  public String getReferUrl() {
    return referUrl;
  }

  public void setReferUrl(String referUrl) {
    this.referUrl = referUrl;
  }

  public String getFromAddress() {
    return fromAddress;
  }

  public void setFromAddress(String fromAddress) {
    this.fromAddress = fromAddress;
  }

  @Override
  public void establishCall(boolean videoCall) {
    establishCall(videoCall, Collections.<String, String>emptyMap());
  }

  @Override
  public void establishAudioCall() {
    establishAudioCall(Collections.<String, String>emptyMap());
  }

  @Override
  public void establishCall(boolean videoCall, Map<String, String> customParameters) {
    // videoCall true maps to CST_VIDEO and false to CST_AUDIO; only establishAudioCall uses
    // CST_AUDIO_ONLY.
    startJoinCallOperation(videoCall ? CallStartOperationBase.CallStartTypes.CST_VIDEO : CallStartOperationBase.CallStartTypes.CST_AUDIO, customParameters);
  }

  @Override
  public void establishAudioCall(Map<String, String> customParameters) {
    startJoinCallOperation(CallStartOperationBase.CallStartTypes.CST_AUDIO_ONLY, customParameters);
  }

  @Override
  public void transferCall(String transferAddress) {
    // Nothing is sent to the listener, so the application gets no failure callback for a refused
    // transfer.
    LogManager.log(LogLevel.ERROR, TAG, "Transfer is not supported on ThreeWay call");
  }

  @Override
  public void consultativeTransfer(CallInterface callToTransfer) {
    // Same as transferCall: only an error log, with no state change and no listener callback.
    LogManager.log(LogLevel.ERROR, TAG, "Consultative Transfer is not supported on ThreeWay call");
  }

  private void startJoinCallOperation(final CallStartOperationBase.CallStartTypes callType, final Map<String, String> customParameters) {
    // Unlike OutgoingCall, there is no INITIAL state check and no preferred-media update, so each
    // establish call queues another JoinCallOperation.
    threadDispatcher.dispatchTask(new Runnable() {
      @Override
      public void run() {
        LogManager.log(LogLevel.TRACE, TAG, "Join has been triggered, following calls will be combined. First call : "
            + firstSessionId + " Second call : " + secondSessionId);
        JoinCallOperation joinCallOperation = new JoinCallOperation(ThreeWayCall.this, callType, customParameters);
        operationExecutor.addOperationToQueue(joinCallOperation);
      }
    });
  }
}
