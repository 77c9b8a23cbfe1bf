/*
 * Wraps one WebRTC peer connection for a call: it builds the local audio and video stream, creates
 * and applies offer and answer SDPs through SDPObserver callbacks, and reports each result to a
 * WebRTCHandler. Before an offer is made, the current audio, video and local SDP state is saved so
 * that rollback can restore it if the exchange fails. The remote SDP text that was last applied is
 * kept and replaces the peer connection's own copy. ICE candidates that arrive before both
 * descriptions exist are queued and added once an offer or answer succeeds. Video views are
 * attached on the app thread under two locks that disposal also takes. Once disposed, most
 * operations do nothing until resetPeerConnection builds a new connection.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import android.content.Intent;
import android.hardware.Camera;

import com.welvovik.cpaas.mobile.core.webrtc.report.ReportParser;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPActions;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPAdaptor;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPLevel;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPParser;
import com.welvovik.cpaas.mobile.core.webrtc.utils.Utils;
import com.welvovik.cpaas.mobile.core.webrtc.utils.WebRTCMediaState;
import com.welvovik.cpaas.mobile.core.webrtc.view.SMSurfaceViewRenderer;
import com.welvovik.cpaas.mobile.core.webrtc.view.SMSurfaceViewRendererListener;
import com.welvovik.cpaas.mobile.core.webrtc.view.VideoView;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.TurnCredentials;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEOptions;
import com.welvovik.cpaas.mobile.utilities.webrtc.VideoViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DtmfSender;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Acts as the listener for every renderer it initialises, so a resolution change in either video
 * view recomputes the media state and republishes it.
 */
public class WebRTCCall implements SMSurfaceViewRendererListener {

  private static final String TAG = "WebRTC.WebRTCCall";

  /**
   * Appears only in log lines; starts empty until setSessionId is called.
   */
  private String sessionId = "";

  private PeerConnection peerConnection;

  /**
   * Role used to rewrite the DTLS setup line of outgoing SDPs; null until set or inferred from a
   * remote SDP, and cleared again by resetPeerConnection.
   */
  private DTLSRole dtlsRole;
  /**
   * Passed into every media-constraints build; forced to false whenever a local video track is
   * created or an incoming offer carries an "m=video " line.
   */
  private boolean useSingleMLine;
  /**
   * Set by resetPeerConnection and consumed by the next setWebRTCCallInterface call, which then
   * keeps the existing interface instead of replacing it.
   */
  private boolean isRestartingPeerConnection;
  private PeerConnectionFactory peerConnectionFactory;
  /**
   * Peer connection observer; the trickle variant is picked when the configured ICE option is
   * ICE_TRICKLE. A fresh one is made on every reset.
   */
  protected PCObserver observer;

  /**
   * Camera position 1 is treated as the front camera throughout: it selects mirroring and is
   * reported as isFrontCamera.
   */
  private int currentCameraPosition = Configuration.getInstance().getDefaultCameraMode();
  private Camera.Size currentVideoResolution = Configuration.getInstance().getVideoResolution();
  /**
   * Whichever view type is stored here gets setZOrderMediaOverlay(true) when the views are
   * (re)bound.
   */
  private VideoViewType videoViewOnFront = VideoViewType.LOCAL;

  /**
   * Created lazily by createMediaStreams and added to the peer connection once; null before the
   * first media update and again right after a reset.
   */
  private MediaStream localMediaStream;
  /**
   * Read and cleared here only while holding remoteStreamLock.
   */
  MediaStream remoteMediaStream;
  VideoView remoteVideoView;

  /**
   * Snapshot taken by saveRollbackInfo before an offer; cleared when an answer is applied or a
   * rollback finishes.
   */
  private RollbackInfo rollbackInfo;

  /**
   * Set by disposePeerConnection; while true, SDP helpers, getLocalSDP and getRemoteDescription
   * return without touching the peer connection.
   */
  private boolean disposed;
  /**
   * The constraints read by the package-level createOffer and createAnswer hooks, so they must be
   * built before an SDPObserver triggers those hooks.
   */
  private MediaConstraints mediaConstraints;

  /**
   * Hold flag from the last createOffer; incomingOffer uses it to suppress capture, and
   * resetPeerConnection uses it to decide whether media resumes.
   */
  boolean onHoldWA;

  /**
   * Remote SDP text as last applied successfully. For an incoming offer this is the codec-adjusted
   * text; for an answer it is the text with crypto lines removed.
   */
  private String lastRemoteSDP;
  private WebRTCCallInterface webRTCCallInterface;
  private TurnCredentials turnCredentials;
  /**
   * Non-null means video should come from screen capture instead of the camera. It is also used as
   * the marker that screen share is active.
   */
  private Intent mediaProjectionPermissionResultData;

  /**
   * Filled by the stats request made during disposal and returned by getRTPStatistics while
   * disposed; a reset sets it back to null.
   */
  private StatsReport[] lastStatsReport = null;

  private VideoView localVideoView;

  /**
   * Separate EGL contexts for the local and remote renderers; each renderer is initialised with
   * its own context.
   */
  private EglBase localEglBase;
  private EglBase remoteEglBase;

  private VideoSink localVideoRenderer;
  private VideoSink remoteVideoRenderer;

  /**
   * ICE candidate maps received before both the local and the remote SDP exist; flushed by
   * addCachedIceCandidates.
   */
  private ArrayList<HashMap<String, Object>> cachedIceCandidates = new ArrayList<HashMap<String, Object>>();
  /**
   * Guards remoteMediaStream and remoteVideoRenderer between setRemoteVideoView on the app thread
   * and disposePeerConnection.
   */
  private ReentrantLock remoteStreamLock = new ReentrantLock();
  /**
   * Guards local track and renderer changes. It must be reentrant because disposePeerConnection
   * holds it while calling removeVideoTracks, which locks it again.
   */
  private ReentrantLock localVideoViewLock = new ReentrantLock();

  /**
   * Links the chosen observer back to this call before asking the manager to build the peer
   * connection with the given TURN credentials and factory. No media stream exists until
   * initialize or an offer/answer call updates media.
   */
  protected WebRTCCall(PeerConnectionFactory peerConnectionFactory, WebRTCCallInterface webRTCCallInterface, TurnCredentials turnCredentials, EglBase localEglBase, EglBase remoteEglBase) {
    this.turnCredentials = turnCredentials;
    this.webRTCCallInterface = webRTCCallInterface;

    this.peerConnectionFactory = peerConnectionFactory;

    observer = Configuration.getInstance().getIceOption()== ICEOptions.ICE_TRICKLE? new PCObserverTrickle(): new PCObserver();
    observer.setWebRTCCall(this);
    peerConnection = WebRTCCallManager.getInstance().createPeerConnection(observer, turnCredentials, peerConnectionFactory);

    onHoldWA = false;

    this.localEglBase = localEglBase;
    this.remoteEglBase = remoteEglBase;
  }

  protected void setDtlsRole(DTLSRole dtlsRole) {
    this.dtlsRole = dtlsRole;
  }

  protected DTLSRole getDtlsRole() {
    return dtlsRole;
  }

  /**
   * Initializes WebRTCCall object for the call
   *
   * @param captureLocalVideo Boolean indicating whether local video should be sent or not
   * @param singleMLine       Boolean indicating whether single M Line SDP is used or not.
   * @param localVideoView    VideoView for showing client's own view
   * @param remoteVideoView   VideoView for showing remote participant's view
   */
  public void initialize(boolean captureLocalVideo, boolean singleMLine, VideoView localVideoView, VideoView remoteVideoView) {
    // Stores the views for later rebinding, then updates media with audio always requested. The
    // error code from updateMediaStream is ignored here.
    this.useSingleMLine = singleMLine;

    this.localVideoView = localVideoView;
    this.remoteVideoView = remoteVideoView;

    updateMediaStream(true, captureLocalVideo);
  }


  /**
   * Creates offer to be sent in response to ICE Restart Request
   */
  public void createOfferForIceRestart(final WebRTCHandler handler) {
    // Reuses the current video state and hold flag, adds the IceRestart constraint, and creates an
    // offer that is also set as the local description before the handler gets the text.
    LogManager.log(LogLevel.TRACE, TAG, "createOfferForIceRestart");
    if (disposed) {
      return;
    }
    //Setting new ice servers that is received
    peerConnection.setConfiguration(WebRTCCallManager.getInstance().getRTCConfiguration(turnCredentials));

    // Video is kept only if a first video track exists and is enabled; a disabled or absent track
    // makes the restart offer audio-only for video.
    final boolean captureLocalVideo = localMediaStream != null && localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.get(0).enabled();

    // Create Offer using updateMedia constraints and updated audio-video states
    mediaConstraints = Utils.createMediaConstraints(onHoldWA,
        captureLocalVideo,
        useSingleMLine);

    // The optional IceRestart pair asks WebRTC to generate new ICE credentials in this offer.
    mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));

    // save current media state to rollback if necessary
    saveRollbackInfo();
    // The true argument makes the observer set the created offer as the local description, the
    // same mode as createAndSetOutgoingOffer.
    SDPObserver observer = new SDPObserver();
    observer.createOfferToWebRTCCall(this, true, new SDPObserver.SDPObserverInterface() {
      @Override
      public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
        if (!success || disposed) {
          handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Ice restart offer SDP can not be created."));
        } else {
          // Only the returned string gets the rewritten setup line; the description already
          // applied to the peer connection keeps the text WebRTC produced.
          if (Configuration.getInstance().isDTLS()) {
            generatedLocalSDP = Utils.modifySetupLineWithRole(generatedLocalSDP, getDtlsRole());
            LogManager.log(LogLevel.TRACE, TAG, "SDP is modified according to DTLS role " + getDtlsRole() + ". Modified SDP : \n" + generatedLocalSDP);
          }
          handler.onSuccess(generatedLocalSDP);
        }
      }
    });
  }

  /**
   * Creates a outgoing SDP. Firstly creates the SDP and then sets that SDP as local description to the WebRTCCall
   *
   * @param singleMLine  Boolean indicating whether to use single mline or not
   * @param captureAudio Boolean indicating whether to capture audio
   * @param sendVideo    Boolean indicating whether to capture video
   * @param onHold       Boolean indicating whether the outgoing call should be created on hold state.
   * @param handler
   */
  public void createAndSetOutgoingOffer(boolean singleMLine, boolean captureAudio, boolean sendVideo, boolean onHold, WebRTCHandler handler) {
    // In single m-line mode no local video is captured even when sendVideo is true; for example,
    // (true, true, true, false) captures audio only.
    this.useSingleMLine = singleMLine;
    boolean captureLocalVideo = !singleMLine && sendVideo;
    createOffer(captureAudio, captureLocalVideo, onHold, true, handler);
  }

  /**
   * Creates a outgoing SDP. Firstly creates the SDP and then sets that SDP as local description to the WebRTCCall
   *
   * @param sendAudio Boolean indicating whether to capture audio
   * @param sendVideo Boolean indicating whether to capture video
   * @param onHold    Boolean indicating whether the outgoing call should be created on hold state.
   * @param handler
   */
  public void createAndSetOutgoingOffer(boolean sendAudio, boolean sendVideo, boolean onHold, WebRTCHandler handler) {
    // Leaves useSingleMLine as it is, unlike the overload that takes singleMLine.
    createOffer(sendAudio, sendVideo, onHold, true, handler);
  }

  /**
   * Creates a outgoing SDP. Does not set that SDP as local description to the WebRTCCall
   *
   * @param sendAudio Boolean indicating whether to capture audio
   * @param sendVideo Boolean indicating whether to capture video
   * @param onHold    Boolean indicating whether the outgoing call should be created on hold state.
   * @param handler
   */
  public void createOutgoingOffer(boolean sendAudio, boolean sendVideo, boolean onHold, final WebRTCHandler handler) {
    // Creates the offer without applying it locally. The DTLS setup-line rewrite is done in this
    // wrapper, so only this variant's result carries the role.
    createOffer(sendAudio, sendVideo, onHold, false, new WebRTCHandler() {
      @Override
      public void onSuccess(String sdp) {
        if (Configuration.getInstance().isDTLS()) {
          sdp = Utils.modifySetupLineWithRole(sdp, getDtlsRole());
          LogManager.log(LogLevel.TRACE, TAG, "SDP is modified according to DTLS role " + getDtlsRole() + ". Modified SDP : \n" + sdp);
        }

        handler.onSuccess(sdp);
      }

      @Override
      public void onFail(MobileError error) {
        handler.onFail(error);
      }
    });
  }

  /**
   * Shared offer path. Constraints are built and the snapshot is taken before the stream changes,
   * so rollback records the media state that was active before this offer.
   */
  private void createOffer(boolean captureAudio, boolean captureVideo, boolean onHold, boolean setAutomatically, final WebRTCHandler handler) {
    if (disposed) {
      return;
    }
    LogManager.log(LogLevel.INFO, TAG, "CreatingOffer (Audio: " + captureAudio + ", Video: " + captureVideo + ", Hold: " + onHold + ")");
    // Remembered for later incoming offers and for resetPeerConnection, not just for this offer.
    onHoldWA = onHold;
    mediaConstraints = Utils.createMediaConstraints(onHoldWA,
        captureVideo,
        useSingleMLine);
    // save current media state to rollback if necessary
    saveRollbackInfo();
    // updateMediaStream returns 1 when stream creation throws, which produces "Video Stream cannot
    // be updated." and stops before any SDP work.
    int err = updateMediaStream(captureAudio, captureVideo);
    if (err != 0) {
      String errorDetail = (err == 1 ? "Video" : "Audio") + " Stream cannot be updated.";
      handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, errorDetail));
      return;
    }

    SDPObserver observer = new SDPObserver();
    observer.createOfferToWebRTCCall(this, setAutomatically, new SDPObserver.SDPObserverInterface() {
      @Override
      public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
        // A call disposed while the offer was pending is reported as a failure even if WebRTC
        // succeeded.
        if (!success || disposed) {
          handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Offer SDP can not be created."));
        } else {
          handler.onSuccess(generatedLocalSDP);
        }
      }
    });
  }

  /**
   * Creates response for the incoming SDP.
   *
   * @param sdp         plain text SDP that is received from other side.
   * @param answerAudio Boolean indicating whether to capture audio
   * @param answerVideo Boolean indicating whether to capture video
   * @param handler
   */
  public void incomingOffer(String sdp, boolean answerAudio, boolean answerVideo, final WebRTCHandler handler) {
    // Answers a remote offer: updates local media, decides via SDPActions whether to reset the
    // peer connection, handles DTLS role and crypto lines, applies codec preferences, then creates
    // the answer through an observer.
    if (disposed) {
      return;
    }
    LogManager.log(LogLevel.INFO, TAG, "Incoming offer received");

    // The constraints take answerVideo even while on hold; only the capture flags below are forced
    // off.
    mediaConstraints = Utils.createMediaConstraints(onHoldWA,
        answerVideo,
        useSingleMLine);

    boolean captureAudio = answerAudio;
    boolean captureVideo = answerVideo;
    if (onHoldWA) {
      captureVideo = false;
      captureAudio = false;
    }
    int err = updateMediaStream(captureAudio, captureVideo);
    if (err != 0) {
      String errorDetail = (err == 1? "Video": "Audio") + " Stream cannot be updated.";
      handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, errorDetail));
      return;
    }

    // The action is derived by comparing the new offer with the last applied remote SDP and the
    // peer connection's current remote and local descriptions.
    SDPActions.SDPAction action = SDPActions.getActionForSDP(this, lastRemoteSDP,
        sdp,
        peerConnection.getRemoteDescription() != null ? peerConnection.getRemoteDescription().description : null,
        peerConnection.getLocalDescription() != null ? peerConnection.getLocalDescription().description : null);
    //if action is none, the incoming offer is applied with the workaround action
    action = action == SDPActions.SDPAction.SDP_ACTION_NONE ? SDPActions.SDPAction.SDP_ACTION_WA : action;

    LogManager.log(LogLevel.INFO, TAG, "Setting remote offer with action: " + action);
    // A reset replaces the peer connection and local stream, and clears dtlsRole, so the
    // role-inference block below then runs against the new offer.
    if (action == SDPActions.SDPAction.SDP_ACTION_RESET) {
      LogManager.log(LogLevel.TRACE, TAG, "Incoming offer is not suitable : " + sdp);
      resetPeerConnection();
    } else {
      // A conflict means the remote offer claims the same DTLS role this side holds; the
      // connection is rebuilt so the role can be inferred again.
      if (Utils.detectRoleConflict(sdp, getDtlsRole())) {
        LogManager.log(LogLevel.INFO, TAG, "DTLS role conflict detected. Both sides are " + getDtlsRole());
        resetPeerConnection();
      }
    }

    //Remove crypto lines if dtls is enabled
    sdp = Utils.removeCryptoLinesIfDTLSEnabled(sdp);
    //infer role from sdp if DTLS is enabled
    DTLSRole inferredRoleFromRemoteSDP = Utils.inferRoleFromSDP(sdp, false);
    // Runs only with DTLS on, no fixed role yet (null or ACTPASS), and a role readable from the
    // offer. Example: with the role null after a reset and an inferrable offer, the offer's setup
    // line becomes ACTPASS and the inferred role is stored.
    if (Configuration.getInstance().isDTLS() && (getDtlsRole() == null || DTLSRole.ACTPASS.equals(getDtlsRole())) && inferredRoleFromRemoteSDP != null) {
      //set setup line
      sdp = Utils.modifySetupLineWithRole(sdp, DTLSRole.ACTPASS);
      setDtlsRole(inferredRoleFromRemoteSDP);
      LogManager.log(LogLevel.TRACE, TAG, "DTLS role is inferred from Remote SDP. Role : " + getDtlsRole());
    }

    SDPAdaptor sdpAdaptor = new SDPAdaptor();
    // The codec-adjusted text is what gets applied and, on success, stored as lastRemoteSDP.
    final String remoteSDP = sdpAdaptor.setPreferredCodecs(sdp, null);
    // The workaround action, including the NONE case mapped to it above, is handled by
    // WASDPObserver; every other action uses the plain observer.
    final SDPObserver observer = action == SDPActions.SDPAction.SDP_ACTION_WA ? new WASDPObserver() : new SDPObserver();
    //Do not use single mline if there is a video m-line
    if (sdp.contains("m=video ")) {
      useSingleMLine = false;
    }

    // On success the remote text is stored before cached candidates are flushed; addIceCandidate
    // needs getRemoteSDP to be non-null, otherwise the candidates would be queued again. This
    // success path does not check disposed.
    observer.createAnswer(this, new SessionDescription(SessionDescription.Type.OFFER, remoteSDP), new SDPObserver.SDPObserverInterface() {
      @Override
      public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
        if (!success) {
          handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Error while creating or setting answer"));
        } else {
          LogManager.log(LogLevel.TRACE, TAG, "Incoming offer is set");
          lastRemoteSDP = remoteSDP;
          addCachedIceCandidates();
          handler.onSuccess(generatedLocalSDP);
        }
      }
    });
  }

  /**
   * Sets the incoming SDP.
   *
   * @param sdp incoming answer SDP
   * @param localSdp local SDP that is set as an Offer before the incoming SDP is set as remote SDP
   * @param isPrAnswer indicates whether incoming SDP is early media(183 SDP) or not.
   * @param handler
   */
  public void setLocalOfferRemoteAnswer(String sdp, String localSdp, boolean isPrAnswer,  final WebRTCHandler handler){
    // Applies the local offer first and then the remote answer, because an answer can only be set
    // while a local offer is in place.
    LogManager.log(LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! sessionId is " + sessionId);

    SDPActions.SDPAction action = SDPActions.getActionForSDP(this,
            this.lastRemoteSDP,
            sdp,
            this.peerConnection.getRemoteDescription() != null? this.peerConnection.getRemoteDescription().description: null,
            this.peerConnection.getLocalDescription() != null? this.peerConnection.getLocalDescription().description: null);

    // On the answer path a RESET decision is handled with the workaround observer instead of
    // rebuilding the connection.
    SDPActions.SDPAction act = action == SDPActions.SDPAction.SDP_ACTION_RESET ? SDPActions.SDPAction.SDP_ACTION_WA: action;

    LogManager.log(LogLevel.INFO, TAG, "Setting remote answer with action: " + act);

    // The NONE check uses the original action, so nothing is applied and the handler just receives
    // the current local SDP.
    if(action == SDPActions.SDPAction.SDP_ACTION_NONE){
      handler.onSuccess(getLocalSDP());
      return;
    }

    //set setup line
    localSdp = Utils.modifySetupLineWithRole(localSdp, DTLSRole.ACTPASS);

    SessionDescription localSDP = new SessionDescription(SessionDescription.Type.OFFER, localSdp);
    SDPObserver observer = new SDPObserver();
    // The answer is passed on with the mapped action, so a RESET result reaches incomingAnswer as
    // SDP_ACTION_WA.
    observer.setLocalSDP(this, localSDP, new SDPObserver.SDPObserverInterface() {
      @Override
      public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
        if (!success || disposed) {
          handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Local Offer SDP can not be set."));
        } else {
          incomingAnswer(sdp, isPrAnswer, act, handler);
        }
      }
    });
  }

  /**
   * Re-sets the incoming SDP(Answer SDP). In this Answer SDP crypto lines are removed and DTLS role is inferred from SDP
   *
   * @param sdp
   * @param isPrAnswer
   * @param handler
   */
   public void incomingAnswer(String sdp, boolean isPrAnswer, final WebRTCHandler handler) {
    // infer role from sdp if DTLS is enabled
    if (Configuration.getInstance().isDTLS() && (getDtlsRole() == null || DTLSRole.ACTPASS.equals(getDtlsRole()))) {
      setDtlsRole(Utils.inferRoleFromSDP(sdp, false));
      LogManager.log(LogLevel.TRACE, TAG, "DTLS role is inferred from Remote SDP. Role : " + getDtlsRole());
    }
    incomingAnswer(sdp, isPrAnswer, SDPActions.SDPAction.SDP_ACTION_SET, handler);
  }

  // sets the incoming answer (200OK SDP or a Pranswer) for the outgoing call
  private void incomingAnswer(String sdp, boolean isPrAnswer, SDPActions.SDPAction action, final WebRTCHandler handler) {
    LogManager.log(LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! sessionId is " + sessionId);
    
    //Remove crypto lines if dtls is enabled
    sdp = Utils.removeCryptoLinesIfDTLSEnabled(sdp);

    final SessionDescription.Type sessionDescriptionType = isPrAnswer ? SessionDescription.Type.PRANSWER : SessionDescription.Type.ANSWER;
    final SessionDescription remoteSDP = new SessionDescription(sessionDescriptionType, sdp);
    final SDPObserver observer = action == SDPActions.SDPAction.SDP_ACTION_WA ? new WASDPObserver() : new SDPObserver();
    LogManager.log(LogLevel.INFO, TAG, "Setting remote SDP directly.");
    observer.setRemoteSDP(this, remoteSDP, new SDPObserver.SDPObserverInterface() {
      @Override
      public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
        // on Answer
        LogManager.log(LogLevel.TRACE, TAG, "Answer is set successfully");
        // Success completes the offer/answer exchange, so the rollback snapshot is dropped; on
        // failure it is kept for a following rollback call.
        if (success) {
          clearRollbackInfo();
          // Stores the crypto-stripped text that was applied, then flushes cached candidates,
          // which now see both SDPs.
          lastRemoteSDP = remoteSDP.description;
          addCachedIceCandidates();
          handler.onSuccess(getLocalSDP());
        } else {
          handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, sessionDescriptionType + " can not be set"));
        }
      }
    });
  }

  /**
   * resets the current WebRTC connections
   */
  public void resetPeerConnection() {
    LogManager.log(LogLevel.INFO, TAG, "resetPeerConnection: Resetting peer connection");

    //indicates resetPeerConnection process until PC creation is completed
    isRestartingPeerConnection = true;

    // Captured before disposal, because disposal removes the video tracks.
    boolean restoreVideo = localMediaStream != null && localMediaStream.videoTracks.size() > 0;
    disposePeerConnection();

    // Cleared so the guards on the new connection let calls through again.
    disposed = false;

    this.observer  = Configuration.getInstance().getIceOption() == ICEOptions.ICE_TRICKLE ? new PCObserverTrickle(): new PCObserver();
    this.peerConnection = WebRTCCallManager.getInstance().createPeerConnection(observer, turnCredentials, peerConnectionFactory);
    this.observer.setWebRTCCall(this);
    
    // The local stream is nulled so createMediaStreams builds a new one and adds it to the new
    // connection; the role is nulled so it is inferred again.
    lastStatsReport = null;
    localMediaStream = null;
    dtlsRole = null;
    // Example: not on hold and video was present gives (true, true); on hold gives (false, false),
    // which creates only the audio stream and leaves its track disabled.
    updateMediaStream(!onHoldWA, !onHoldWA && restoreVideo);
  }

  /**
   * Returns 0 on success or 1 if creating the stream or a track throws. On success every audio and
   * video track is enabled to match the flags, and the new state is published.
   */
  private int updateMediaStream(boolean sendAudio, boolean sendVideo) {
    try {
      createMediaStreams(sendAudio, sendVideo);
    } catch (MobileException e) {
      return 1;
    }

    for (AudioTrack track : localMediaStream.audioTracks) {
      track.setEnabled(sendAudio);
    }
    for (VideoTrack track : localMediaStream.videoTracks) {
      track.setEnabled(sendVideo);
    }
    getMediaState();
    return 0;
  }

  /**
   * Builds the stream with one audio track on first use, then adjusts video. A screen share
   * request always replaces the video track. Camera video is added only when no video track
   * exists. Turning video off removes the tracks and stops the manager's sources. Existing camera
   * video that is still wanted is left as is.
   */
  private MediaStream createMediaStreams(boolean sendAudio, boolean sendVideo) throws MobileException {
    if (localMediaStream == null) {
      localMediaStream = WebRTCCallManager.getInstance().createMediaStream(peerConnectionFactory);
      localMediaStream.addTrack(WebRTCCallManager.getInstance().createAudioTrack(peerConnectionFactory));
      peerConnection.addStream(localMediaStream);
    }

    if(sendVideo && mediaProjectionPermissionResultData != null) {
      useSingleMLine = false;
      removeVideoTracks();
      localMediaStream.addTrack(WebRTCCallManager.getInstance().createVideoTrack(peerConnectionFactory, mediaProjectionPermissionResultData, localEglBase));
      // Rebinding runs later on the app thread, so the new track may not render immediately.
      setLocalVideoView(localVideoView);
    } else if (sendVideo && localMediaStream.videoTracks.isEmpty()) {

      useSingleMLine = false;
      removeVideoTracks();

      localMediaStream.addTrack(WebRTCCallManager.getInstance().createVideoTrack(peerConnectionFactory, currentCameraPosition, currentVideoResolution, localEglBase));
      setLocalVideoView(localVideoView);

    } else if (!sendVideo && !localMediaStream.videoTracks.isEmpty()) {
      removeVideoTracks();
      WebRTCCallManager.getInstance().stopVideoSources();
    }
    return localMediaStream;
  }

  /**
   * Allows camera to be changed
   * @param captureVideo
   * @param videoFacing
   * @param videoResolution
   * @param callback
   * */
  public void setCaptureDevice(boolean captureVideo, int videoFacing, Camera.Size videoResolution, CameraVideoCapturer.CameraSwitchHandler callback) {
    // Applies a camera facing and resolution and always answers through the callback: immediately,
    // from the switch callback, or on error.
    Camera.Size lastResolution = currentVideoResolution;
    // While screen share is active the previous facing is set to -100, so any requested facing
    // other than -100 counts as a change.
    int lastFacing = (mediaProjectionPermissionResultData != null) ? -100 : currentCameraPosition;

    // With screen share active, the call only turns screen share off, reports done and returns.
    // The requested facing and resolution are applied only if that fails.
    if(mediaProjectionPermissionResultData != null) {
      try {
        // Turns screen share off and restarts the camera at the stored position. That position is
        // still the previous one, and it is what the callback reports.
        setCaptureDevice(null);
        callback.onCameraSwitchDone(currentCameraPosition == 1);
        return;
      } catch (MobileException e) {
        LogManager.log(LogLevel.ERROR, TAG, "Could not set capture device to null", e);
      }
    }

    // Stored before any capturer work; only the switch-error callback puts the previous values
    // back.
    currentCameraPosition = videoFacing;
    currentVideoResolution = videoResolution;

    if (captureVideo) {
      // The resolution is compared by reference, so a new Camera.Size object with the same width
      // and height still counts as a change.
      if ((videoFacing != lastFacing) || (currentVideoResolution != lastResolution)) {

        // Reuses the manager's capturer unless there is none or it is a screencast; otherwise a
        // camera capturer for the requested position is obtained, and a failure ends with an error
        // callback.
        VideoCapturer vc = WebRTCCallManager.getInstance().videoCapturer;
        if(vc == null || vc.isScreencast()) {
          try {
            vc = WebRTCCallManager.getInstance().getVideoCapturer(currentCameraPosition);
          } catch (MobileException e) {
            callback.onCameraSwitchError("Camera could not be allocated");
            return;
          }
        }

        CameraVideoCapturer videoCapturer = (CameraVideoCapturer) vc;
        if (lastFacing != currentCameraPosition) {
          // switchCamera reports which camera ended up active, and the stored position is rebuilt
          // from that (1 front, 0 back) instead of the requested value.
          videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
              currentCameraPosition = isFrontCamera ? 1 : 0;

              if ((currentVideoResolution != null) && (!isVideoSizeSupported(currentVideoResolution))) {
                // report fail if only resolution update is requested
                videoCapturer.switchCamera(null); // current camera is going to be reset because of error.
                String errorDescription = "Switch-Camera resolution not supported: "
                    + currentVideoResolution.width + "x" + currentVideoResolution.height;
                callback.onCameraSwitchError(errorDescription);
              } else {
                // use supplied resolution parameters
                int videoWidth = (currentVideoResolution != null)? currentVideoResolution.width: 640;
                int videoHeight= (currentVideoResolution != null)? currentVideoResolution.height: 480;
                int videoFps = 30;
                videoCapturer.changeCaptureFormat(videoWidth, videoHeight, videoFps);
                if(localVideoView != null){
                  localVideoView.setMirror(currentCameraPosition == 1);
                }
                callback.onCameraSwitchDone(isFrontCamera);
              }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
              // Restores both stored values; the error text names the restored position, not the
              // requested one.
              currentCameraPosition = lastFacing;
              currentVideoResolution = lastResolution;
              callback.onCameraSwitchError("Camera could not switched to " + currentCameraPosition);
            }
          });
        } else {
          // Same camera, different resolution: the capture format is changed without switching
          // cameras.
          if ((currentVideoResolution != null) && (!isVideoSizeSupported(currentVideoResolution))) {
            // report fail if only resolution update is requested
            String errorDescription = "Camera resolution not supported: "
                + currentVideoResolution.width + "x" + currentVideoResolution.height;
            callback.onCameraSwitchError(errorDescription);

          } else {
            // use supplied resolution parameters
            int videoWidth = (currentVideoResolution != null)? currentVideoResolution.width: 640;
            int videoHeight= (currentVideoResolution != null)? currentVideoResolution.height: 480;
            int videoFps = 30;
            videoCapturer.changeCaptureFormat(videoWidth, videoHeight, videoFps);
            callback.onCameraSwitchDone(currentCameraPosition == 1);
          }
        }

        // switchCamera completes asynchronously, so this line can be logged before the switch
        // callback runs.
        LogManager.log(LogLevel.INFO, TAG,
            "Setting current device capture to specified position "
                + videoFacing + "and video resolution :" + videoResolution);
      } else {
        // Reached when neither facing nor resolution object changed; the callback reports front if
        // the requested facing is 1.
        callback.onCameraSwitchDone(videoFacing == 1); // nothing to change: report done
      }
    } else {
      // Video is not being captured, so only the stored facing and resolution change and the
      // callback fires at once.
      callback.onCameraSwitchDone(videoFacing == 1); // nothing to change: report done
    }
  }

  // every resolution is currently treated as supported
  private boolean isVideoSizeSupported(Camera.Size videoResolution) {
    return true;
  }

  /**
   * Allows seting screen sharing on/off. The MediaProjectionPermissionResultData is passed to control the screen sharing accomplished successfully or not.
   * Note: If it is called with <code>null</code>, screen capture will be stopped.
   * @param mediaProjectionPermissionResultData
   * @throws MobileException
   */
  public void setCaptureDevice(Intent mediaProjectionPermissionResultData) throws MobileException {

    boolean sendVideo = localMediaStream != null && localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.get(0).enabled();
    // Stored even when video is not being sent, so the next createMediaStreams with video on
    // starts screen capture.
    this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
    if(!sendVideo) {
      return;
    }
    VideoTrack track;

    if(this.mediaProjectionPermissionResultData != null) {

      try {
        LogManager.log(LogLevel.INFO, TAG, "Stopping camera capturer, starting screen share");
        // An interruption while stopping the camera is only logged, and screen capture continues
        // to be set up.
        WebRTCCallManager.getInstance().videoCapturer.stopCapture();
      } catch (InterruptedException e) {
        LogManager.log(LogLevel.ERROR, TAG, "Camera is already stopped: " + e.getLocalizedMessage());
      }

      // The new track is created before the old one is removed. If creation throws, the old track
      // stays in the stream, although in this branch camera capture has already been stopped.
      track = WebRTCCallManager.getInstance().createVideoTrack(peerConnectionFactory, mediaProjectionPermissionResultData, localEglBase);
    } else {
      LogManager.log(LogLevel.INFO, TAG, "Stopping screen share, starting camera capturer");
      WebRTCCallManager.getInstance().stopVideoSources();
      track = WebRTCCallManager.getInstance().createVideoTrack(peerConnectionFactory, currentCameraPosition, currentVideoResolution, localEglBase);
    }

    removeVideoTracks();
    localMediaStream.addTrack(track);
    setLocalVideoView(localVideoView);
  }

  /**
   * Changes the capture format of the manager's current capturer: 15 fps for screen capture, 30
   * otherwise. It does nothing without a capturer and does not update currentVideoResolution.
   */
  public void changeVideoResolution(int width, int height) {
    VideoCapturer vc = WebRTCCallManager.getInstance().videoCapturer;
    if(vc== null) {
      return;
    }
    int fr = 30;
    if (vc instanceof ScreenCapturerAndroid) {
      fr = 15;
    }
    vc.changeCaptureFormat(width, height, fr);
  }

  public Camera.Size getCurrentVideoResolution() {
    return currentVideoResolution;
  }

  public int getCurrentCameraPosition() {
    return currentCameraPosition;
  }

  // dispose peer connection (PeerConnectionFactory is not disposed)
  private void disposePeerConnection() {
    if(disposed) {
      LogManager.log(LogLevel.WARNING, TAG, "Peerconnection resources are already disposed.");
      return;
    }
    disposed = true;
    
    // The calling thread blocks until the stats callback arrives, since await has no timeout; the
    // report is parsed and kept for getRTPStatistics.
    final CountDownLatch reportLatch = new CountDownLatch(1);
    
    LogManager.log(LogLevel.TRACE, TAG, "Getting last statistics before dispose");
    
    peerConnection.getStats(new StatsObserver() {
      @Override
      public void onComplete(StatsReport[] statsReports) {
        lastStatsReport = statsReports;
        LogManager.log(LogLevel.TRACE, TAG, "Getting statistics is completed");
        reportLatch.countDown();
      }
    }, null);

    try {
      reportLatch.await();
      ReportParser.parse(lastStatsReport);
    } catch (InterruptedException e) {
      LogManager.log(LogLevel.ERROR, TAG, "Exception occurred while waiting RTCP statistics ", e);
    }

    LogManager.log(LogLevel.TRACE, TAG, "Releasing allocated resources");
    
    // removeVideoTracks locks the same lock again, which works because the lock is reentrant.
    localVideoViewLock.lock();
    try {
      if(localMediaStream != null) {
        LogManager.log(LogLevel.TRACE, TAG, "Disposing local media stream");
        removeVideoTracks();

        // The stream is detached from the connection before it is disposed.
        peerConnection.removeStream(localMediaStream);
        localMediaStream.dispose();
      }
    }finally {
      localVideoViewLock.unlock();
    }
    
    remoteStreamLock.lock();
    try {
      // Remote sinks are detached and the stream reference is dropped; the remote stream itself is
      // not disposed here.
      if (remoteMediaStream != null) {
        LogManager.log(LogLevel.TRACE, TAG, "Disposing remote media stream");
        for (VideoTrack track : remoteMediaStream.videoTracks) {
          track.removeSink(remoteVideoRenderer);
          remoteVideoRenderer = null;
        }
        remoteMediaStream = null;
      }
    } finally{
      remoteStreamLock.unlock();
    }
    
    LogManager.log(LogLevel.TRACE, TAG, "Disposing peer connection");
    // Only the peer connection is disposed; the factory is kept so resetPeerConnection can reuse
    // it.
    peerConnection.dispose();
    LogManager.log(LogLevel.INFO, TAG, "Allocated resources are released");
  }

  // dispose everything allocated for this webrtc call
  public void dispose() {
    if (remoteVideoView != null) {
      remoteVideoView.release();
      remoteVideoView = null;
    }
    if (localVideoView != null) {
      localVideoView.release();
      localVideoView = null;
    }
    disposePeerConnection();
  }

  // rollback to previous SDP
  public void rollback(final boolean captureAudio,
                       final boolean captureVideo,
                       final WebRTCHandler handler) {
    SessionDescription remoteSessionDesc = getRemoteDescription();
    if (remoteSessionDesc != null && peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
      createAndSetOutgoingOffer(captureAudio, captureVideo, onHoldWA, handler);
    } else {
      rollback(handler);
    }
  }

  // rollback to stable state (last successfully applied SD)
  public void rollback(final WebRTCHandler handler) {
    boolean needRollback;
    LogManager.log(LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");

    if (peerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
      needRollback = false;
    } else {
      needRollback = true;
      SessionDescription remoteSessionDesc = getRemoteDescription();
      if(remoteSessionDesc == null) {
        needRollback = false;
        LogManager.log(LogLevel.WARNING, TAG, "Can not perform rollback operation since remoteSDP is null");
        handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Can not perform rollback operation since remoteSDP is null"));
        clearRollbackInfo();
        return;
      }
    }

    if (!needRollback) {
      LogManager.log(LogLevel.WARNING, TAG, "Peer connection is stable no need to rollback");
      handler.onSuccess(getLocalSDP());

      // completed
      clearRollbackInfo();
    }
    else { // in case 200ok received but something not ok
      // try to rollback to previous SDP
      if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {

        // rollback to previous SDP
        // first rollback audio-video-hold states and client's local SDP
        // setting audio rollback
        boolean currentAudio = (localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.get(0).enabled());
        if (rollbackInfo.audioSending != currentAudio) {
          boolean audioStatus = setAudioEnabled(rollbackInfo.audioSending);
          if (!audioStatus) {
            handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Audio rollback failure"));
            clearRollbackInfo();
            return;
          }
        }

        // setting video rollback
        boolean currentVideo = (localMediaStream != null && localMediaStream.videoTracks.size() > 0);
        if (rollbackInfo.hasVideoTrack != currentVideo) {
          // Recreates or removes the video track to match the snapshot. Audio is passed as the
          // saved audio flag, so the audio track is set to the same value again.
          int mediaUpdateStatus = updateMediaStream(rollbackInfo.audioSending, rollbackInfo.hasVideoTrack);
          if (mediaUpdateStatus != 0) {
            handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Media Stream rollback failure"));
            clearRollbackInfo();
            return;
          }
        }

        if (rollbackInfo.hasVideoTrack) {
          boolean videoStatus = setVideoEnabled(rollbackInfo.videoSending);
          if (!videoStatus) {
            handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Video rollback failure"));
            clearRollbackInfo();
            return;
          }
        }

        // rollback to local SDP send Offer
        final SessionDescription remoteSessionDesc = getRemoteDescription();
        // The saved local SDP from before the failed offer is re-applied as an OFFER, followed by
        // the current remote text as an ANSWER.
        SessionDescription localSessionDesc = new SessionDescription(SessionDescription.Type.OFFER, rollbackInfo.localSDP);

        SDPObserver observer = new SDPObserver();
        observer.setLocalSDP(this, localSessionDesc, new SDPObserver.SDPObserverInterface() {
          @Override
          public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
            // One callback handles both steps: step 0 follows the local set, then the same
            // callback object is passed to setRemoteSDP, and step 1 handles that result.
            if (observer.step == 0) { // local SDP setting completed
              observer.step++;
              if (!success) {
                LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because previous local SDP can not be set");
                handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Previous local SDP can not be set"));
                clearRollbackInfo();
                return;
              }

              // getRemoteDescription supplies lastRemoteSDP when one exists, so the stored remote
              // text is re-applied as an answer.
              SessionDescription remoteAnswerDesc
                  = new SessionDescription(SessionDescription.Type.ANSWER, remoteSessionDesc.description);
              // setting remote SDP
              observer.setRemoteSDP(WebRTCCall.this, remoteAnswerDesc, this);
              return;
            }
            if (observer.step == 1) { // remote SDP setting completed
              observer.step++;
              if (!success) {
                LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because remote answer cannot be set");
                handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Remote answer cannot be set"));
              } else {
                handler.onSuccess(getLocalSDP());
              }

              // rollback completed
              clearRollbackInfo();
            }
          }
        });
      } else if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {

        // rollback to previous SDP
        String localSDP = getLocalSDP();
        if(localSDP == null) {
          handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Local answer cannot be set"));
          return;
        }
        SessionDescription localAnswerDesc = new SessionDescription(SessionDescription.Type.ANSWER, localSDP);

        SDPObserver observer = new SDPObserver();
        observer.setLocalSDP(this, localAnswerDesc, new SDPObserver.SDPObserverInterface() {
          @Override
          public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
            if (!success) {
              LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because local answer cannot be set");
              handler.onFail(new MobileError(ErrorType.WEBRTC_FAILURE, "Local answer cannot be set"));
            } else {
              handler.onSuccess(getLocalSDP());
            }
            clearRollbackInfo();
          }
        });
      }
    }
  }

  /**
   * Returns false when there is no audio track; otherwise it returns the track's setEnabled
   * result. The state event fires either way.
   */
  public boolean setAudioEnabled(boolean audioEnabled) {
    boolean status;
    status = (localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.get(0).setEnabled(audioEnabled));
    getMediaState(); //Trigger state changed event
    return status;
  }

  /**
   * Same as setAudioEnabled, with an extra null check on the local stream.
   */
  public boolean setVideoEnabled(boolean videoEnabled) {
    boolean status = localMediaStream != null && localMediaStream.videoTracks.size() > 0
        && localMediaStream.videoTracks.get(0).setEnabled(videoEnabled);
    getMediaState(); //Trigger state changed event
    return status;
  }

  /**
   * Set where remote video will be displayed.
   * @param remoteView
   */
  public void setRemoteVideoView(final VideoView remoteView) {
    ThreadManager.getInstance().dispatchToApp(new Runnable() {
      @Override
      public void run() {
        LogManager.log(LogLevel.TRACE, TAG, "Changing remote video view");
        remoteStreamLock.lock();
        try {
          if(remoteVideoView != null) {
            remoteVideoView.release();
          }
          
          if (remoteVideoRenderer != null && remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0) {
            remoteMediaStream.videoTracks.get(0).removeSink(remoteVideoRenderer);
          }
          
          remoteVideoView = remoteView;
          if (remoteVideoView == null) {
            LogManager.log(LogLevel.WARNING, TAG, "Since null remote view supplied renderer removed");
            // Returning inside try still unlocks through finally, but the mirror setting and state
            // event below are skipped.
            return;
          }
          
          if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0 && remoteVideoView.getRenderer() != null) {
            SMSurfaceViewRenderer remoteSurfaceRenderer = remoteVideoView.getRenderer();
            // Each renderer is initialised with the remote EGL context and this call as its
            // resolution listener.
            remoteSurfaceRenderer.init(remoteEglBase.getEglBaseContext(), WebRTCCall.this);
            
            remoteSurfaceRenderer.setZOrderMediaOverlay(VideoViewType.REMOTE.equals(videoViewOnFront));
            remoteVideoRenderer = remoteSurfaceRenderer;
            
            remoteMediaStream.videoTracks.get(0).addSink(remoteVideoRenderer);
          } else{
            LogManager.log(LogLevel.WARNING, TAG, "Remote Video Rendering is not available");
          }

        }finally {
          remoteStreamLock.unlock();
        }

        // Remote video is never mirrored.
        remoteView.setMirror(false);
        getMediaState(); //Trigger state changed event
      }
    });
  }

  /**
   * Set where local video will be displayed and sets the mirror flag.
   * @param localView
   */
  public void setLocalVideoView(final VideoView localView) {
    ThreadManager.getInstance().dispatchToApp(new Runnable() {
      @Override
      public void run() {
        LogManager.log(LogLevel.TRACE, TAG, "Waiting to acquire localVideoView lock");
        
        localVideoViewLock.lock();
        LogManager.log(LogLevel.TRACE, TAG, "localVideoView lock is acquired");
        
        LogManager.log(LogLevel.TRACE, TAG, "Changing local video view");
        try {
          if(localVideoView != null) {
            localVideoView.release();
          }
          if (localVideoRenderer != null && localMediaStream != null && localMediaStream.videoTracks.size() > 0) {
            localMediaStream.videoTracks.get(0).removeSink(localVideoRenderer);
          }

          localVideoView = localView;
          if (localVideoView == null) {
            LogManager.log(LogLevel.WARNING, TAG, "Since null local view supplied renderer removed");
            return;
          }
          if (localMediaStream != null && localMediaStream.videoTracks.size() > 0 && localVideoView.getRenderer() != null) {
            SMSurfaceViewRenderer localSurfaceRenderer = localVideoView.getRenderer();
            localSurfaceRenderer.init(localEglBase.getEglBaseContext(), WebRTCCall.this);

            localSurfaceRenderer.setZOrderMediaOverlay(VideoViewType.LOCAL.equals(videoViewOnFront));
            localVideoRenderer = localSurfaceRenderer;

            localMediaStream.videoTracks.get(0).addSink(localVideoRenderer);
          }else{
            LogManager.log(LogLevel.WARNING, TAG, "Local Video Rendering is not available");
          }
        }finally {
          localVideoViewLock.unlock();
          LogManager.log(LogLevel.TRACE, TAG, "localVideoView lock is released");
        }

        // Mirroring follows the stored camera position: 1 (front) mirrors, anything else does not.
        if(localVideoView != null) {
          localVideoView.setMirror(currentCameraPosition == 1);
        }
        getMediaState(); //Trigger state changed event
      }
    });
  }

  /**
   * Rebinds both current views so the new front view gets the overlay z-order. Both rebinds run
   * later on the app thread.
   */
  public void bringVideoViewToFront(VideoViewType videoViewType) {
    this.videoViewOnFront = videoViewType;
    setLocalVideoView(localVideoView);
    setRemoteVideoView(remoteVideoView);
  }

  public VideoViewType getVideoViewOnFront() {
    return videoViewOnFront;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * Null while disposed or before any local description has been set.
   */
  public String getLocalSDP() {
    if(disposed) {
      return null;
    }
    
    SessionDescription localSessionDescription = peerConnection.getLocalDescription();
    
    if(localSessionDescription == null) {
      return null;
    }
    
    return localSessionDescription.description;
  }

  /**
   * Returns the stored text, which survives resetPeerConnection even though the new connection has
   * no remote description.
   */
  public String getRemoteSDP() {
    return lastRemoteSDP;
  }

  /**
   * Sends one tone through the DTMF sender of the first sender carrying an audio track. Returns
   * true only when the tone was queued, using the configured duration and a 50 ms gap between
   * tones.
   */
  public boolean sendDTMF(char dtmf) {
    DtmfSender dtmfSender = null;
    boolean retVal = false;
    if( peerConnection == null) {
      LogManager.log(LogLevel.ERROR, TAG, "Tone " + dtmf + " can not be inserted since PeerConnection is null");
      return retVal;
    }

    List<RtpSender> listRtpSenders = peerConnection.getSenders();
    // use the DTMF sender of the first audio sender
    for (RtpSender rtpSender: listRtpSenders) {
      if(rtpSender.track() == null) {
        continue;
      }

      String trackType = rtpSender.track().kind();
      if(trackType.equals("audio")) {
        dtmfSender = rtpSender.dtmf();
        break;
      }
    }
    
    if (dtmfSender== null) {
      LogManager.log(LogLevel.ERROR, TAG, "Tone " + dtmf + " can not be inserted since DtmfSender is not created successfully");
    } else {
      if ( dtmfSender.canInsertDtmf() ) {
        int duration = Configuration.getInstance().getDtmfToneDuration();
        boolean insertResult = dtmfSender.insertDtmf(Character.toString(dtmf), duration, 50);
        if (insertResult) {
          LogManager.log(LogLevel.TRACE, TAG, "Tone " + dtmf + " is successfully inserted");
          retVal = true;
        } else {
          LogManager.log(LogLevel.ERROR, TAG, "Tone " + dtmf + " can not be inserted");
        }
      } else {
        LogManager.log(LogLevel.ERROR, TAG, "Tone " + dtmf + " can not be inserted. DTMFSender is not able to send");
      }
    }
    return retVal;
  }

  /**
   * Builds a media snapshot and pushes it to the interface on every call, which is why the setters
   * call it just to raise an event.
   */
  public WebRTCMediaState getMediaState() {
    WebRTCMediaState newState = new WebRTCMediaState();

    newState.localAudio = localMediaStream != null &&
            localMediaStream.audioTracks.size() > 0 &&
            localMediaStream.audioTracks.get(0).enabled();

    // A missing view counts as aspect ratio 0, which then leaves the video flags to the stream
    // checks.
    newState.remoteVideoAspectRatio = remoteVideoView == null ? 0 : remoteVideoView.getVideoAspectRatio();
    newState.localVideoAspectRatio = localVideoView == null ? 0 : localVideoView.getVideoAspectRatio();

    // Local video counts as on when the local view reports a positive aspect ratio, even if the
    // track is disabled.
    newState.localVideo = newState.localVideoAspectRatio > 0 ||
            (localMediaStream != null &&
                    localMediaStream.videoTracks.size() > 0 &&
                    localMediaStream.videoTracks.get(0).enabled());

    newState.remoteVideo = newState.remoteVideoAspectRatio > 0 ||
            (remoteMediaStream != null &&
                    remoteMediaStream.videoTracks.size() > 0);

    SessionDescription remoteSessionDesc = getRemoteDescription();
    if (remoteSessionDesc == null) {
      newState.remoteMute = false;
    } else {
      SDPLevel remoteAudioLevel = SDPParser.getAudioMediaLevel(remoteSessionDesc.description);
      newState.remoteMute = remoteSessionDesc.description != null;
      if (!remoteAudioLevel.port .equals("")
              && Integer.parseInt(remoteAudioLevel.port) != 0
              && !remoteAudioLevel.direction .equals("inactive")
              && !remoteAudioLevel.direction .equals("sendonly")
              && !remoteAudioLevel.ip .equals("0.0.0.0")) {
        newState.remoteMute = false;
      }
    }

    // Reports the stored camera position, which is the previous one while a switch is still
    // pending.
    newState.captureDevicePosition = currentCameraPosition;

    if(webRTCCallInterface != null) {
      webRTCCallInterface.webRTCMediaStateChanged(newState);
    }

    return newState;
  }

  /**
   * The local SDP may be null if no local description has been set yet. Video sending is recorded
   * as false whenever there is no video track.
   */
  private void saveRollbackInfo() {
    // save current media state to rollback if necessary
    rollbackInfo = new RollbackInfo();
    rollbackInfo.localSDP = getLocalSDP();

    rollbackInfo.audioSending = (localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.get(0).enabled());
    rollbackInfo.hasVideoTrack = (localMediaStream != null && localMediaStream.videoTracks.size() > 0);
    rollbackInfo.videoSending = rollbackInfo.hasVideoTrack && localMediaStream.videoTracks.get(0).enabled();
  }

  public MediaConstraints getMediaConstraints(){
    return mediaConstraints;
  }

  private void clearRollbackInfo() {
    rollbackInfo = null;
  }

  /**
   * The four hooks below are used by SDPObserver. When disposed they return without calling the
   * peer connection, so the observer receives nothing from it.
   */
  void createOffer(SDPObserver observer) {
    if (disposed) {
      return;
    }
    peerConnection.createOffer(observer, mediaConstraints);
  }

  void createAnswer(SDPObserver observer) {
    if (disposed) {
      return;
    }
    peerConnection.createAnswer(observer, mediaConstraints);
  }

  void setLocalDescription(SDPObserver observer, SessionDescription sdp) {
    if(disposed) {
      return;
    }
    peerConnection.setLocalDescription(observer, sdp);
  }

  void setRemoteDescription(SDPObserver observer, SessionDescription sdp) {
    if(disposed) {
      return;
    }
    peerConnection.setRemoteDescription(observer, sdp);
  }

  /**
   * Keeps the type the peer connection reports but swaps in the stored remote text; if either is
   * null, the peer connection's own description is returned.
   */
  SessionDescription getRemoteDescription() {
    if(disposed) {
      return null;
    }

    SessionDescription rmt = peerConnection.getRemoteDescription();
    if ((lastRemoteSDP != null) && (rmt != null)) {
      return new SessionDescription(rmt.type, lastRemoteSDP);
    } else {
      return rmt;
    }
  }

  SessionDescription getLocalDescription() {
    if(disposed) {
      return null;
    }

    return peerConnection.getLocalDescription();
  }

  /**
   * Removes and disposes every local video track, releasing the local view and dropping the
   * renderer for each. The early return on a missing stream still unlocks through finally.
   */
  private void removeVideoTracks() {
    try {
      LogManager.log(LogLevel.TRACE, TAG, "Waiting to acquire localVideoView lock");
      localVideoViewLock.lock();
      LogManager.log(LogLevel.TRACE, TAG, "localVideoView lock is acquired");
      if(localMediaStream == null) {
        return;
      }

      while(!localMediaStream.videoTracks.isEmpty()) {
        VideoTrack track = localMediaStream.videoTracks.get(0);
        localMediaStream.removeTrack(track);
        track.dispose();
        if (localVideoView != null) {
          localVideoView.release();
        }

        localVideoRenderer = null;
      }
    }finally {
      localVideoViewLock.unlock();
      LogManager.log(LogLevel.TRACE, TAG, "localVideoView lock is released");
    }

  }

  /**
   * get WebRTC Call Statistics and returns information through WebRTCStatisticsHandler interface
   * @param handler
   */
  public void getRTPStatistics(final WebRTCStatisticsHandler handler) {

    if(handler == null) {
      return;
    }

    if(disposed) {
      handler.onReportReceived(lastStatsReport);
      return;
    } else {
      peerConnection.getStats(new StatsObserver() {
        @Override
        public void onComplete(StatsReport[] statsReports) {
          handler.onReportReceived(statsReports);
        }
      }, null);
    }

  }

  /**
   * Adds and triggers ICE Candidates to the current call
   * @param iceCandidates List of ICE Candidate(s) to be added to the call
   */
  public void addIceCandidate(ArrayList<HashMap<String,Object>> iceCandidates) {
    if(disposed) {
      return;
    }
    if(this.getLocalSDP() != null && this.getRemoteSDP() != null ){
      LogManager.log(LogLevel.INFO, TAG, "ICE Candidates received and adding to the call" + " - Candidates: " + iceCandidates);

      for ( HashMap<String,Object> ice : iceCandidates) {
        // Each map needs "candidate", "sdpMid" and "sdpMLineIndex"; a missing key makes toString
        // throw a NullPointerException, and a non-numeric index makes parseInt throw.
        String sdp = ice.get("candidate").toString();
        String sdpMid = ice.get("sdpMid").toString();
        int sdpMLineIndex = Integer.parseInt(ice.get("sdpMLineIndex").toString());
        IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
        peerConnection.addIceCandidate(iceCandidate);
      }
    } else {
      LogManager.log(LogLevel.INFO, TAG, "ICE Candidates added to cache");
      cachedIceCandidates.addAll(iceCandidates);
    }
  }

  /**
   * Adds ICE Candidate(s) that are received before setting local and remote SDP
   */
  private void addCachedIceCandidates() {
    if(cachedIceCandidates.isEmpty()){
      return;
    }
    LogManager.log(LogLevel.INFO, TAG, "Cached ICE Candidates added to peer connection");
    addIceCandidate(cachedIceCandidates);
    cachedIceCandidates.clear();
  }

  /**
   * sets TURN credentials used for the WebRTC call.
   * @param turnCredentials
   */
  public void setTurnCredentials(TurnCredentials turnCredentials) {
    this.turnCredentials = turnCredentials;
  }

  @Override
  public void videoViewResolutionChanged() {
    // Called by renderers when a frame size changes, so the reported aspect ratios stay current.
    getMediaState();//To update Video View Aspect Ratio
  }

  void setWebRTCCallInterface(WebRTCCallInterface webRTCCallInterface) {
    //if resetPeerConnection called we don't set webRTCCallInterface
    if(isRestartingPeerConnection) {
      isRestartingPeerConnection = false;
    } else {
      this.webRTCCallInterface = webRTCCallInterface;
    }
  }

  WebRTCCallInterface getWebRTCCallInterface() {
    return webRTCCallInterface;
  }

  /**
   * The same factory is used for the stream, tracks and every peer connection this call creates.
   */
  public PeerConnectionFactory getPeerConnectionFactory() {
    return peerConnectionFactory;
  }
}
