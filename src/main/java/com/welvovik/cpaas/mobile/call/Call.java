/*
 * Models one call session on top of a WebRTCCall and reports to a CallApplicationListener. Public
 * API methods post their work to the shared CallServiceThreadDispatcher. Most of them then queue
 * an operation object on this call's OperationExecutor; mute and unMute instead act on WebRTC
 * directly. Results, state changes and media changes go back to the application through
 * dispatchCallback and dispatchNotification. The call keeps its state, media attributes,
 * addresses, session id, remote SDP and an audit timer. The timer starts when the state becomes
 * IN_CALL and is cancelled in dispose, which also deregisters the call from its service and tears
 * down WebRTC resources.
 */
package com.welvovik.cpaas.mobile.call;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.welvovik.cpaas.mobile.call.api.CallApplicationListener;
import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.api.CallStatistic;
import com.welvovik.cpaas.mobile.call.api.MediaAttributes;
import com.welvovik.cpaas.mobile.call.api.ProcessListener;
import com.welvovik.cpaas.mobile.call.api.RTPStatisticsHandler;
import com.welvovik.cpaas.mobile.call.model.rest.Audit;
import com.welvovik.cpaas.mobile.call.operations.DisposeCallOperation;
import com.welvovik.cpaas.mobile.call.operations.EndCallOperation;
import com.welvovik.cpaas.mobile.call.operations.OperationExecutor;
import com.welvovik.cpaas.mobile.call.operations.old.CallUpdateOperation;
import com.welvovik.cpaas.mobile.call.operations.old.ConsultativeTransferOfferOperation;
import com.welvovik.cpaas.mobile.call.operations.old.HoldLocalOfferOperation;
import com.welvovik.cpaas.mobile.call.operations.old.SendCustomParametersOperation;
import com.welvovik.cpaas.mobile.call.operations.old.TransferOfferOperation;
import com.welvovik.cpaas.mobile.call.operations.old.UnholdLocalOfferOperation;
import com.welvovik.cpaas.mobile.call.operations.old.VideoStartLocalOfferOperation;
import com.welvovik.cpaas.mobile.call.operations.old.VideoStopLocalOfferOperation;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCCall;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCCallInterface;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCCallManager;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCStatisticsHandler;
import com.welvovik.cpaas.mobile.core.webrtc.utils.WebRTCMediaState;
import com.welvovik.cpaas.mobile.core.webrtc.view.VideoView;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;
import com.welvovik.cpaas.mobile.utilities.webrtc.ChangeListenerKey;
import com.welvovik.cpaas.mobile.utilities.webrtc.VideoViewType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.StatsReport;

import retrofit2.Response;

/**
 * Abstract base shared by call types; subtypes such as IncomingCall are tested with instanceof
 * below to hold back media and ICE events until an incoming call has moved past INITIAL and
 * RINGING.
 */
public abstract class Call implements CallInterface, WebRTCCallInterface
{
    private final static String TAG = "Call";
    /**
     * Owning service, used to deregister in dispose, to check the session blacklist in
     * setSessionId, and to test notification connectivity before an ICE restart.
     */
    private CPaaSCallService callService;

    // call unique id (generated)
    private String id = UUID.randomUUID().toString();

    // call session id
    private String sessionId = null;
    /**
     * Singleton shared by every call; API methods hop onto its task thread before touching WebRTC
     * or the operation queue.
     */
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();
    /**
     * Per-call queue into which offer, transfer, update, end and dispose operations are added.
     */
    protected OperationExecutor operationExecutor = new OperationExecutor();
    /**
     * Backs addPropertyChangeListener; events fire from setCalleeAddress and setCallerAddress
     * using the property names "calleeAddress" and "callerAddress".
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    // call state
    private CallState callState = new CallState(CallState.Type.INITIAL, "Reason not provided", CallState.STATUS_CODE_NOT_PROVIDED);

    private String callerName = "";
    private String calleeAddress;
    private String callerAddress;
    /**
     * Baseline timestamp for the delays logged by dumpDetailedInfo; set when a callCreate or
     * incomingCall event arrives.
     */
    private long callCreateTime;

    protected WebRTCCall webRTCCall;
    protected CallApplicationListener callApplicationListener;
    protected VideoView localVideoView;
    protected VideoView remoteVideoView;

    /**
     * Only stored; canReceiveVideo and canSendVideo rescan it on every query.
     */
    protected String remoteSDP = null;
    private boolean isVoiceEnabled;
    private boolean isVideoEnabled;
    /**
     * Changed only on the success paths of mute and unMute, and returned by isMute.
     */
    private boolean muted;
    /**
     * Media the user asked for, as opposed to what WebRTC reports in mediaAttributes; mute and
     * unMute flip its localAudio, and unHoldCall and setCaptureDevice read it to restore the
     * user's choice.
     */
    public MediaAttributes preferedMediaAttributes = new MediaAttributes();
    /**
     * Replaced wholesale in webRTCMediaStateChanged each time WebRTC reports a different media
     * state.
     */
    private MediaAttributes mediaAttributes = new MediaAttributes();
    /**
     * Non-null exactly while an audit schedule is active; initializeSendingAudit uses it as a
     * guard against starting a second timer.
     */
    private Timer auditTimer = null;
    private Map<String, String> customParameters;
    /**
     * Built during field initialization, while sessionId is still null; setSessionId later gives
     * it the real id.
     */
    protected ICESender iceSender = new ICESender(this, sessionId);
    /**
     * Latched from the most recent ICE connection state; true only after a FAILED report, and read
     * by restartICE.
     */
    private boolean shouldICERestart = false;

    protected Call(CPaaSCallService callService) {
        this.setCallService(callService);
    }

    /**
     * Stored only; nothing is parsed until a video capability query runs.
     */
    public void setRemoteSDP(String remoteSDP)
    {
        this.remoteSDP = remoteSDP;
    }

    /**
     * Only queues the request; success or failure is reported later by the operation itself once
     * the executor runs it.
     */
    @Override
    public void videoStart() {
        // Posting to the dispatcher first means the operation is created and queued on the
        // call-service thread, whatever thread the application called from.
        threadDispatcher.dispatchTask( new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.TRACE, TAG, "videoStart is called for call " + getSessionId());
                VideoStartLocalOfferOperation videoStartOperation = new VideoStartLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(videoStartOperation);
            }
        });
    }

    @Override
    public void videoStop() {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "VideoStop is called for call " + getSessionId());
                VideoStopLocalOfferOperation videoStopOperation = new VideoStopLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(videoStopOperation);
            }
        });
    }

    @Override
    public void holdCall() {

        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "holdCall is called for call " + getSessionId());
                HoldLocalOfferOperation holdOperation = new HoldLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(holdOperation);
            }
        });
    }

    /**
     * Passes the preferred audio and video flags so media comes back as the user last chose; a
     * call muted before hold, for example, has localAudio false in preferedMediaAttributes and
     * resumes with audio still off.
     */
    @Override
    public void unHoldCall() {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "unHoldCall is called for call " + getSessionId());
                UnholdLocalOfferOperation
                        unholdOperation = new UnholdLocalOfferOperation(Call.this, preferedMediaAttributes.getLocalAudio(), preferedMediaAttributes.getLocalVideo());
                operationExecutor.addOperationToQueue(unholdOperation);
            }
        });
    }

    /**
     * Runs three checks in order and reports only the first that fails, so WebRTC is touched only
     * when the call is unmuted and in a suitable state.
     */
    @Override
    public void mute() {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "mute is called for call " + getSessionId());
                // Reads the WebRTC-reported attributes, not the preferred ones; audio already off
                // means there is nothing to mute.
                if(!getMediaAttributes().getLocalAudio()) {
                    muteFailed(new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "current state is already mute"));
                    return;
                }
                // Only IN_CALL and REMOTELY_HELD qualify; a RINGING or locally held call, for
                // instance, gets NOT_ALLOWED_METHOD_FAILURE.
                if(getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    muteFailed(new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "mute is not suitable operation for current call state :" + getCallState().getType()));
                    return;
                }
                // A false return from the media layer becomes a WEBRTC_FAILURE error and leaves
                // muted and the preferred attributes unchanged.
                if(!webRTCCall.setAudioEnabled(false)) {
                    muteFailed(new MobileError(ErrorType.WEBRTC_FAILURE, "mute failed from webRTC"));
                    return;
                }
                muteSucceeded();
            }
        });
    }

    /**
     * Updating preferedMediaAttributes here is what makes a later unHoldCall keep the microphone
     * off; the listener call is posted through dispatchCallback with this call passed along.
     */
    private void muteSucceeded() {
        LogManager.log(LogLevel.TRACE, TAG,"Mute call succeeded local audio state :"+ getMediaAttributes().getLocalAudio());
        muted = true;
        preferedMediaAttributes.setLocalAudio(false);
        threadDispatcher.dispatchCallback( new Runnable()
        {
            @Override
            public void run()
            {
                callApplicationListener.muteCallSucceed(Call.this);
            }
        }, this);
    }

    /**
     * Reports the failure to the application; no local field changes on this path.
     */
    private void muteFailed(final MobileError error) {
        LogManager.log(LogLevel.ERROR, TAG,"Mute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback( new Runnable()
        {
            @Override
            public void run()
            {
                callApplicationListener.muteCallFailed(Call.this, error);
            }
        }, this);
    }

    /**
     * Mirror of mute: fails if audio is already on, or if the state is not IN_CALL or
     * REMOTELY_HELD, then asks WebRTC to enable audio.
     */
    @Override
    public void unMute() {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "unMute is called for call " + getSessionId());
                if(getMediaAttributes().getLocalAudio()) {
                    unMuteFailed(new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "current state is already unmute"));
                    return;
                }
                if(getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    unMuteFailed(new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "unMute is not suitable operation for current call state :" + getCallState().getType()));
                    return;
                }
                if(!webRTCCall.setAudioEnabled(true)) {
                    unMuteFailed(new MobileError(ErrorType.WEBRTC_FAILURE, "unMute failed from webRTC"));
                    return;
                }
                unMuteSucceeded();
            }
        });
    }

    /**
     * Clears muted and restores preferred local audio so a later unhold brings audio back.
     */
    private void unMuteSucceeded() {
        LogManager.log(LogLevel.TRACE, TAG,"unMute call succeeded local audio state :"+ getMediaAttributes().getLocalAudio());
        muted = false;
        preferedMediaAttributes.setLocalAudio(true);
        threadDispatcher.dispatchCallback( new Runnable()
        {
            @Override
            public void run()
            {
                callApplicationListener.unMuteCallSucceed(Call.this);
            }
        }, this);
    }

    private void unMuteFailed(final MobileError error) {
        LogManager.log(LogLevel.ERROR, TAG,"unMute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback( new Runnable()
        {
            @Override
            public void run()
            {
                callApplicationListener.unMuteCallFailed(Call.this, error);
            }
        }, this);
    }

    /**
     * The map goes to the queued operation; it is not written to the customParameters field here.
     */
    public void sendCustomParameters(final Map<String, String> customParameters) {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "sendCustomParameters is called for call " + getSessionId());
                SendCustomParametersOperation sendCustomParametersOperation = new SendCustomParametersOperation(Call.this, customParameters);
                operationExecutor.addOperationToQueue(sendCustomParametersOperation);
            }
        });
    }

    /**
     * Uses a placeholder reason and passes false so the reason is not sent to the server.
     */
    @Override
    public void endCall() throws MobileException {
        CallState endCallState  = new CallState(CallState.Type.ENDED, "Reason not provided", CallState.ENDED_BY_LOCAL);
        endCall(endCallState,false);
    }
    /**
     * A null reason falls back to the no-reason variant; any other text is used as the ENDED
     * reason and flagged to be sent.
     */
    @Override
    public void endCall(String callEndReason) throws MobileException
    {
        if (callEndReason == null)
        {
            endCall();
        }
        else
        {
            CallState endCallState  = new CallState(CallState.Type.ENDED, callEndReason, CallState.ENDED_BY_LOCAL);
            endCall(endCallState,true);
        }
    }

    /**
     * Unlike most API methods here, this dispatches through ThreadManager rather than
     * threadDispatcher before queueing the EndCallOperation.
     */
    protected void endCall(final CallState endCallState , final boolean sendEndCallReason)
    {
        LogManager.log(LogLevel.TRACE, TAG, "endCall api triggered with sessionId:" + sessionId + " and call state: " + callState.getType());
        ThreadManager.getInstance().dispatch(new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.TRACE, TAG, "endCall is called for call " + getSessionId());
                EndCallOperation endCallOperation = new EndCallOperation(Call.this,endCallState,true , sendEndCallReason);
                operationExecutor.addOperationToQueue(endCallOperation);
            }
        });
    }

    /**
     * Teardown order matters: the call is removed from the service first, so the active-call count
     * seen below excludes it. The call state is set last, so the listener hears ENDED after media,
     * views, ICE sending and audit are all stopped.
     */
    public void dispose(CallState endCallState) {
        LogManager.log(LogLevel.TRACE, TAG, "Disposing call " + getSessionId());
        if(callService!= null)
            callService.removeCall(Call.this);
        webRTCCall.dispose();
        // release sources if call list is empty
        if (callService.getActiveCalls().size() == 0)
        {
            WebRTCCallManager.getInstance().releaseSources(webRTCCall.getPeerConnectionFactory());
        }
        localVideoView = null;
        remoteVideoView = null;
        iceSender.dispose();
        stopAudit();
        // Because setCallState discards any change from ENDED, a second dispose on the same call
        // produces no further callStatusChanged notification.
        setCallState(endCallState);
        LogManager.log(LogLevel.TRACE, TAG, "Call is disposed!");
    }

    /**
     * A null projection intent steers the shared method into the camera branch.
     */
    @Override
    public void setCaptureDevice(int position, Camera.Size videoResolution, final ProcessListener processListener) {
        setCaptureDevice(position, null, videoResolution, processListener);
    }

    /**
     * Position -1 marks screen capture; the result is reported through processListener.
     */
    @Override
    public void setCaptureDevice(Intent mediaProjectionPermissionResultData, ProcessListener processListener) {
        setCaptureDevice(-1,mediaProjectionPermissionResultData, null, processListener);
    }

    /**
     * Fire-and-forget: no result or error is reported back to the caller.
     */
    @Override
    public void changeVideoResolution(final int width, final int height) {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                webRTCCall.changeVideoResolution(width, height);
            }
        });
    }

    /**
     * The caller's Looper is captured before dispatching so that processListener is invoked back
     * on the calling thread, not on the call-service thread.
     */
    private void setCaptureDevice(final int position, final Intent mediaProjectionPermissionResultData, final Camera.Size videoResolution, final ProcessListener processListener) {
        LogManager.log(LogLevel.TRACE, TAG, "setCaptureDevice for call " + getSessionId());
        final Looper myLoopper = Looper.myLooper();

        threadDispatcher.dispatchTask( new Runnable()
        {
            @Override
            public void run()
            {
            //check sanity of parameter: -1 is screen capture, 0 and 1 are the cameras
            if(position != -1 && position != 0 && position != 1)
            {
                LogManager.log(LogLevel.ERROR, TAG, "Invalid camera position, mobilesdk supports only front and back camera");
                triggerSetCaptureDeviceCallback(processListener,myLoopper,new MobileError(ErrorType.ERROR_VALIDITY,"Invalid camera position."));
                return;
            }
            try
            {
                // The camera branch requires a null intent. Its outcome arrives asynchronously
                // through the switch handler, so it returns early to avoid the synchronous success
                // callback at the end.
                if(position > -1 && mediaProjectionPermissionResultData == null)
                {
                    webRTCCall.setCaptureDevice(preferedMediaAttributes.getLocalVideo(), position, videoResolution, new CameraVideoCapturer.CameraSwitchHandler()
                    {
                        @Override
                        public void onCameraSwitchDone(boolean isFrontCamera)
                        {
                            triggerSetCaptureDeviceCallback(processListener,myLoopper,null);
                        }

                        @Override
                        public void onCameraSwitchError(String errorDescription)
                        {
                            LogManager.log(LogLevel.ERROR, TAG, errorDescription);
                            triggerSetCaptureDeviceCallback(processListener,myLoopper,new MobileError(ErrorType.ERROR_VALIDITY,errorDescription));
                        }
                    });
                    return;
                }
                else if(position == -1)
                {
                    webRTCCall.setCaptureDevice(mediaProjectionPermissionResultData);

                }
                else
                {
                    triggerSetCaptureDeviceCallback(processListener,myLoopper,new MobileError(ErrorType.ERROR_VALIDITY,"Invalid setCaptureDevice parameter"));
                    return;
                }
            }
            catch (MobileException e)
            {
                triggerSetCaptureDeviceCallback(processListener,myLoopper,new MobileError(e));
                return;
            }
            // Only screen capture reaches this point on success. The camera branch reports only
            // through the switch handler.
            triggerSetCaptureDeviceCallback(processListener,myLoopper,null);
            }
        });
    }
    /**
     * With a null listener the result is dropped; otherwise a null error means success and
     * anything else is passed to onFailed on the given Looper.
     */
    private void triggerSetCaptureDeviceCallback(final ProcessListener processListener, Looper myLoopper, final MobileError error)
    {
        if (processListener != null) {
            threadDispatcher.dispatchToThisLooper(myLoopper, new Runnable() {
                @Override
                public void run() {
                    if(error != null)
                        processListener.onFailed(error);
                    else
                        processListener.onSuccess();
                }
            });
        }
    }

    /**
     * Queues a blind transfer to newAddress; the outcome is reported by the operation.
     */
    public void transferCall(final String newAddress) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Transfer is triggered from call " + getSessionId());
                TransferOfferOperation transferOfferOperation=new TransferOfferOperation(Call.this, newAddress);
                operationExecutor.addOperationToQueue(transferOfferOperation);
            }
        });
    }

    /**
     * The other session is handed unchanged to the operation, which performs the consultative
     * transfer between the two calls.
     */
    public void consultativeTransfer(final CallInterface targetSession) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Consultative Transfer is triggered from call " +  getSessionId());
                ConsultativeTransferOfferOperation consultativeTransferOfferOperation =  new ConsultativeTransferOfferOperation(Call.this,targetSession);
                operationExecutor.addOperationToQueue(consultativeTransferOfferOperation);
            }
        });
    }

    //*************************************************************************************************
    //  GETTERS & SETTERS                                                                             *
    //*************************************************************************************************

    @Override
    public String getCallerAddress()
    {
        return callerAddress;
    }

    @Override
    public String getCalleeAddress()
    {
        return calleeAddress;
    }

    /**
     * A null or unchanged address is ignored. The event fires before the field is assigned, so a
     * listener that reads getCalleeAddress during the event still sees the old value; the event
     * itself carries both old and new values, with null as the old value on the first set.
     */
    public void setCalleeAddress(String calleeAddress)
    {
        if(calleeAddress != null && !calleeAddress.equals(this.calleeAddress)) {
            propertyChangeSupport.firePropertyChange("calleeAddress" , this.calleeAddress , calleeAddress);
            this.calleeAddress = calleeAddress;
        }
        else
            return;
    }

    /**
     * Same rule as setCalleeAddress: null or equal values are ignored, and the event fires before
     * the assignment.
     */
    public void setCallerAddress(String callerAddress)
    {
        if(callerAddress != null && !callerAddress.equals(this.callerAddress)) {
            propertyChangeSupport.firePropertyChange("callerAddress" , this.callerAddress , callerAddress);
            this.callerAddress = callerAddress;
        }
        else
            return;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * The id goes to WebRTC and the ICE sender, and a delayed send of candidates is requested,
     * before it is stored and checked. A blacklisted id is therefore still applied, then a dispose
     * with ENDED_BY_LOCAL is queued and false is returned.
     */
    public boolean setSessionId(String sessionId)
    {
        webRTCCall.setSessionId(sessionId);
        iceSender.setSessionId(sessionId);
        iceSender.sendICECandidatesWithDelay();
        this.sessionId = sessionId;
        if(callService.isBlackListed(sessionId))
        {
            LogManager.log(LogLevel.TRACE,TAG,"Call is in the black list it will be dispose, sessionId: "+sessionId);
            DisposeCallOperation disposeCallOperation = new DisposeCallOperation(this, new CallState(CallState.Type.ENDED, "Ended by local user", CallState.ENDED_BY_LOCAL), true);
            getOperationExecutor().addOperationToQueue(disposeCallOperation);
            return false;
        }
        return true;
    }

    /**
     * The field is set on the dispatcher thread, so getLocalVideoView called right after this may
     * still return the previous view.
     */
    @Override
    public void setLocalVideoView(final VideoView localView) {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Setting local view for call " + getSessionId());
                localVideoView = localView;
                webRTCCall.setLocalVideoView(localView);
            }
        });
    }

    public VideoView getLocalVideoView()
    {
        return localVideoView;
    }

    /**
     * As with the local view, the assignment happens asynchronously on the dispatcher thread.
     */
    @Override
    public void setRemoteVideoView(final VideoView remoteView)
    {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Setting remote view for call " + getSessionId());
                remoteVideoView = remoteView;
                webRTCCall.setRemoteVideoView(remoteView);
            }
        });
    }

    public VideoView getRemoteVideoView()
    {
        return remoteVideoView;
    }

    /**
     * Brings the given video view to the front.
     * @param videoViewType view to bring to the front
     */
    @Override
    public void bringVideoViewToFront(final VideoViewType videoViewType) {
        threadDispatcher.dispatchTask( new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.TRACE, TAG, "Bringing the " + videoViewType + "view to front");
                webRTCCall.bringVideoViewToFront(videoViewType);
            }
        });
    }

    /**
     * Unlike bringVideoViewToFront, this reads synchronously from WebRTC on the caller's thread.
     */
    @Override
    public VideoViewType getVideoViewOnFront()
    {
        return webRTCCall.getVideoViewOnFront();
    }

    public CallApplicationListener getCallApplicationListener()
    {
        return callApplicationListener;
    }

    public void setCallApplicationListener(CallApplicationListener callApplicationListener)
    {
        this.callApplicationListener = callApplicationListener;
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    /**
     * After ENDED a fresh default object is returned, so the last reported media state is not
     * exposed; otherwise the live field is returned.
     */
    @Override
    public MediaAttributes getMediaAttributes() {
        if(getCallState().getType() == CallState.Type.ENDED) {
            return new MediaAttributes();
        }
        // This method is not thread safe and the mediaAttributes is modified from another thread
        return mediaAttributes;
    }

    @Override
    public boolean isMute() {
        return muted;
    }



    /**
     * Unpacks the given state, so the stored callState is updated in place rather than replaced by
     * the argument.
     */
    public void setCallState(final CallState newState)
    {
        setCallState(newState.getType(), newState.getReason(), newState.getStatusCode());
    }

    /**
     * Shortcut that supplies the default reason and STATUS_CODE_NOT_PROVIDED.
     */
    public void setCallState(final CallState.Type newState)
    {
        setCallState(newState, "Reason not provided", CallState.STATUS_CODE_NOT_PROVIDED);
    }

    /**
     * A status code string is parsed only when it matches an optional minus sign plus one to ten
     * digits; for example "486" becomes 486, while null or "4x" yields STATUS_CODE_NOT_PROVIDED.
     */
    public void setCallState(final CallState.Type newState, final String reason, String statusCodeString)
    {
        int statusCodeInt = CallState.STATUS_CODE_NOT_PROVIDED;

        if(statusCodeString != null && statusCodeString.matches("^-?\\d{1,10}$")) {
            statusCodeInt = Integer.parseInt(statusCodeString);
        }

        setCallState(newState , reason ,statusCodeInt);
    }

    /**
     * A transition is accepted when the new type differs from the current one and the call is not
     * ENDED, or when the current type is INITIAL. So IN_CALL to IN_CALL and ENDED to anything are
     * discarded, while INITIAL to INITIAL is applied. Audit start for IN_CALL runs before this
     * check.
     */
    public void setCallState(final CallState.Type newState, final String reason, int statusCodeInt)
    {
        if(newState == CallState.Type.IN_CALL)
            initializeSendingAudit();

        if (!(callState.getType() == newState || callState.getType() == CallState.Type.ENDED)
                || callState.getType() == CallState.Type.INITIAL)
        {
            LogManager.log(LogLevel.TRACE, TAG, "Setting call state " + newState + " for call " + getSessionId());
            // A separate CallState is built for the listener because callState itself is mutated
            // in place and may change again before the notification runs.
            final CallState state = new CallState(newState, reason, statusCodeInt);
            callState.setType(newState);
            callState.setReason(reason);
            callState.setStatusCode(statusCodeInt);
            threadDispatcher.dispatchNotification(new Runnable()
            {
                @Override
                public void run()
                {
                    callApplicationListener.callStatusChanged(Call.this, state);
                }
            });
        }
        else
        {
            LogManager.log(LogLevel.TRACE, TAG, "Discarding to set call state to " + newState
                    + " because of current state is " + callState.getType() + " for call " + getSessionId());
        }
    }

    /**
     * Always returns false in this class, as does resumed.
     */
    public boolean paused()
    {
        return false;
    }

    public boolean resumed()
    {
        return false;
    }

    /**
     * Calling this again while a timer exists does nothing. The first audit is sent immediately,
     * then every interval. A "Closed" status or RESOURCE_IDENTIFIER_DOES_NOT_EXIST disposes the
     * call at once. Other errors are tolerated once, and a second consecutive failure disposes it,
     * since each success resets the counter. For example, fail, success, fail gives counts 1, 0, 1
     * and the call survives.
     */
    public void initializeSendingAudit()
    {
        if(auditTimer != null)
            return;
        // The configured frequency is in seconds; 30 becomes 30000 ms, and zero or a negative
        // value leaves auditing off.
        int auditInterval = Configuration.getInstance().getAuditFrequence() * 1000;

        if (auditInterval <= 0)
        {
            LogManager.log(LogLevel.WARNING, TAG, "Call audit can not be initialized. auditInterval = " + auditInterval);
            return;
        }
        // Shared between the timer thread and the REST callbacks, hence atomic; it counts
        // consecutive failures only.
        final AtomicInteger auditFailCount = new AtomicInteger(0);

        auditTimer = new Timer();
        TimerTask auditTimerTask = new TimerTask() {

            @Override
            public void run() {
                RestCallback<Audit.Response> callback = new RestCallback<Audit.Response>("CallService.CallAuditResponse") {
                    @Override
                    public void onRestSuccess(retrofit2.Call<Audit.Response> call, Response<Audit.Response> response) {
                        // The server can report the session closed even on a successful response,
                        // which ends the call like a missing-resource error.
                        if ("Closed".equals(response.body().getWrtcsSessionStatus().getStatus()))
                        {
                            LogManager.log(LogLevel.WARNING, TAG, "Ending call since audit returns RESOURCE_IDENTIFIER_DOES_NOT_EXIST. WrtcsSessionStatus : Closed");
                            dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", CallState.ENDED_BY_ERROR));
                        } else
                        {
                            auditFailCount.set(0);
                            LogManager.log(LogLevel.TRACE, TAG, "Audit sent successfully. sessionId: " + getSessionId());
                        }
                    }

                    @Override
                    public void onRestError(retrofit2.Call<Audit.Response> call, Response<Audit.Response> response, MobileError error) {
                        // HTTP error responses are handled exactly like transport failures.
                        onFail(call, null, error);
                    }

                    @Override
                    public void onFail(retrofit2.Call<Audit.Response> call, Throwable throwable, MobileError error) {
                        LogManager.log(LogLevel.ERROR, TAG, "Audit send failed!: " + error.getErrorMessage() + " Type:" + error.getErrorType() + " sessionId: " + getSessionId());

                        if(ErrorType.RESOURCE_IDENTIFIER_DOES_NOT_EXIST.equals(error.getErrorType()))
                        {
                            LogManager.log(LogLevel.WARNING, TAG, "Ending call since audit returns RESOURCE_IDENTIFIER_DOES_NOT_EXIST. Error: "+error.getErrorMessage()+" Error Type:"+error.getErrorType());
                            dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", CallState.ENDED_BY_ERROR));
                        } else
                        {
                            // incrementAndGet returns 1 on the first consecutive failure and 2 on
                            // the second, so dispose triggers on the second failure in a row.
                            if(auditFailCount.incrementAndGet() > 1){
                                LogManager.log(LogLevel.WARNING, TAG, "Ending call because of audit error, FailCount:" + auditFailCount.get());
                                dispose(new CallState(CallState.Type.ENDED, "Audit could not be sent within interval", CallState.ENDED_BY_ERROR));
                            }
                        }
                    }
                };
                CallRestAdapter.sendAuditRequest(Call.this, callback);
            }
        };
        LogManager.log(LogLevel.TRACE, TAG, "Initializing send call audit ");
        // Timer.schedule with a period runs at fixed delay, measured from the end of each previous
        // run, with no initial delay.
        auditTimer.schedule(auditTimerTask, 0, auditInterval);
    }

    /**
     * Nulling the field after cancel lets a later IN_CALL transition start a new schedule.
     */
    public void stopAudit()
    {
        if(auditTimer != null) {
            LogManager.log(LogLevel.TRACE, TAG, "Stopping send call audit ");
            auditTimer.cancel();
            auditTimer = null;
        }
    }

    /**
     * Returns null in this class, as does getParticipantAddress.
     */
    @Override
    public String getOriginatorAddress()
    {
        return null;
    }

    @Override
    public String getParticipantAddress()
    {
        return null;
    }

    @Override
    public boolean isVoiceEnabled()
    {
        return isVoiceEnabled;
    }

    /**
     * Only records the flag; nothing here applies it to WebRTC.
     */
    @Override
    public void setVoiceEnabled(boolean voiceEnabled)
    {
        isVoiceEnabled = voiceEnabled;
    }

    @Override
    public boolean isVideoEnabled()
    {
        return isVideoEnabled;
    }

    @Override
    public void setVideoEnabled(boolean videoEnabled)
    {
        isVideoEnabled = videoEnabled;
    }

    @Override
    public void setCallerName(String callerName)
    {

        this.callerName = callerName;
    }

    /**
     * Alias that writes the same callerName field returned by getOriginatorName.
     */
    @Override
    public void setOriginatorName(String originatorName)
    {
        setCallerName(originatorName);
    }

    public String getCallerName() {
        return callerName;
    }

    public String getOriginatorName()
    {
        return getCallerName();
    }
    /**
     * Scans from "m=video" across characters that do not start "m=", which keeps the match inside
     * the video section; DOTALL lets it span lines. It then looks for a=sendrecv or a=sendonly
     * followed by CR or LF. A remote sendonly means the remote sends, so we can receive; a video
     * section holding only a=recvonly returns false.
     */
    @Override
    public boolean canReceiveVideo()
    {
        if(remoteSDP == null)
            return false;
        Pattern videoPattern = Pattern.compile("m=video(?:(?!m=).)*a=(sendrecv|sendonly)(?:\\r|\\n)", Pattern.DOTALL);
        Matcher videoMatcher = videoPattern.matcher(remoteSDP);

        return videoMatcher.find();
    }

    /**
     * Same section-bounded scan, accepting sendrecv or recvonly: the remote must be willing to
     * receive for us to send.
     */
    @Override
    public boolean canSendVideo()
    {
        if(remoteSDP == null)
            return false;
        Pattern videoPattern = Pattern.compile("m=video(?:(?!m=).)*a=(sendrecv|recvonly)(?:\\r|\\n)", Pattern.DOTALL);
        Matcher videoMatcher = videoPattern.matcher(remoteSDP);

        return videoMatcher.find();
    }

    /**
     * Reads directly from WebRTC on the caller's thread, without dispatching.
     */
    @Override
    public int getActiveCamera()
    {
        return webRTCCall.getCurrentCameraPosition();
    }

    @Override
    public Camera.Size getCameraResolution()
    {
        return webRTCCall.getCurrentVideoResolution();
    }

    /**
     * Synchronous; the boolean comes straight from the WebRTC layer.
     */
    @Override
    public boolean sendDTMF(char tone)
    {
        return webRTCCall.sendDTMF(tone);
    }

    /**
     * No notification is sent when nothing changed, or while an incoming call is still INITIAL or
     * RINGING. In that case mediaAttributes keeps its earlier value, so the first report after
     * answering is compared against it.
     */
    @Override
    public void webRTCMediaStateChanged(final WebRTCMediaState newMediaState)
    {
        // create MediaAttribute object from MediaState and compare them
        // no event for an incoming call that is still initial or ringing
        if (isMediaStateEqualToMediaAttributes(newMediaState, mediaAttributes) || (this instanceof IncomingCall &&
                (callState.getType() == CallState.Type.RINGING || callState.getType() == CallState.Type.INITIAL)))
            return;

        // The field is replaced with a new object rather than edited, and the listener receives a
        // new MediaAttributes built from it.
        mediaAttributes = convertMediaStateToAttributes(newMediaState);

        threadDispatcher.dispatchNotification(new Runnable()
        {
            @Override
            public void run()
            {
                //MediaAttribute is a parameter of notification send to application
                getCallApplicationListener().mediaAttributesChanged(Call.this, new MediaAttributes(mediaAttributes));
            }
        });
    }

    /**
     * Maps all five media fields one to one.
     */
    private MediaAttributes convertMediaStateToAttributes(WebRTCMediaState webRTCMediaState)
    {
        MediaAttributes mediaAttributes = new MediaAttributes();
        mediaAttributes.setLocalAudio(webRTCMediaState.localAudio);
        mediaAttributes.setLocalVideo(webRTCMediaState.localVideo);
        mediaAttributes.setRemoteVideo(webRTCMediaState.remoteVideo);
        mediaAttributes.setRemoteVideoAspectRatio(webRTCMediaState.remoteVideoAspectRatio);
        mediaAttributes.setLocalVideoAspectRatio(webRTCMediaState.localVideoAspectRatio);

        return mediaAttributes;
    }

    /**
     * True only if all five fields match, so any change in audio, video or either aspect ratio
     * counts as a new media state.
     */
    private boolean isMediaStateEqualToMediaAttributes(WebRTCMediaState webRTCMediaState,MediaAttributes mediaAttributes)
    {
        if(mediaAttributes.getLocalAudio() == webRTCMediaState.localAudio
                && mediaAttributes.getLocalVideo() == webRTCMediaState.localVideo
                && mediaAttributes.getRemoteVideo() == webRTCMediaState.remoteVideo
                && mediaAttributes.getRemoteVideoAspectRatio() == webRTCMediaState.remoteVideoAspectRatio
                && mediaAttributes.getLocalVideoAspectRatio() == webRTCMediaState.localVideoAspectRatio){
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * Builds a four-entry map (action, type, callId, time), logs it, then hands the same map to
     * the application listener.
     */
    @Override
    public void additionalInfo(String action, String type, long time) {
        final Map<String,String> infoMap = new HashMap<>();
        infoMap.put("action",action);
        infoMap.put("type",type);
        infoMap.put("callId",getId());
        infoMap.put("time",Long.toString(time));

        dumpDetailedInfo(infoMap);
        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                getCallApplicationListener().callAdditionalInfoChanged(Call.this,infoMap);
            }
        });
    }

    /**
     * A callCreate or incomingCall event resets the baseline, so its own delay is 0. For example,
     * a create at 1000 followed by an event at 1450 logs 450. Before any such event the baseline
     * is 0, so the delay equals the raw time. Entries are joined as key:value followed by a comma
     * and a newline.
     */
    private void dumpDetailedInfo(Map<String,String> infoMap)
    {
        long time = Long.parseLong(infoMap.get("time"));
        String action = infoMap.get("action");
        String type = infoMap.get("type");
        String callId = infoMap.get("callId");

        if(type.equals("callCreate") || type.equals("incomingCall"))
        {
            callCreateTime = time;
        }
        long delay = time - callCreateTime;
        LogManager.log(LogLevel.INFO,TAG,"Time from creating call till "+type +" is "+delay + "for callId"+ callId);

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for(Map.Entry<String,String> entry : infoMap.entrySet())
        {
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append(",\n");
        }
        sb.append("}");
        LogManager.log(LogLevel.TRACE,TAG,"Detailed info is "+ sb.toString());
    }

    /**
     * Remote candidates go straight to WebRTC on the caller's thread.
     */
    public void addIceCandidate(ArrayList<HashMap<String, Object>> iceCandidates) {
        webRTCCall.addIceCandidate(iceCandidates);
    }

    /**
     * Local candidates of an incoming call are dropped while it is INITIAL or RINGING; all others
     * are handed to iceSender, which sends them using the session id.
     */
    @Override
    public void onIceCandidate(final JSONObject iceCandidate)
    {
        LogManager.log(LogLevel.TRACE, TAG,"Ice candidate received from PCObserverTrickle");
        if(this instanceof IncomingCall && (callState.getType() == CallState.Type.INITIAL || callState.getType() == CallState.Type.RINGING))
            return;
        iceSender.addICECandidate(iceCandidate);
        LogManager.log(LogLevel.TRACE, TAG,"Ice candidate received added to ICESender");
    }

    /**
     * The caller's Looper is captured so the handler runs on that thread. The statistics request
     * is posted to the dispatcher, and each StatsReport is turned into a CallStatistic at the same
     * index before delivery.
     */
    @Override
    public void getRTPStatistics(final RTPStatisticsHandler handler)
    {
        final Looper currentLooper = Looper.myLooper();
        final WebRTCStatisticsHandler webRTCStatisticsHandler =new WebRTCStatisticsHandler()
        {
            @Override
            public void onReportReceived(StatsReport[] callStatistics)
            {
                final CallStatistic [] statistics = new CallStatistic[callStatistics.length];
                for(int i =0 ; i< callStatistics.length; i++)
                {
                    StatsReport report = callStatistics[i];
                    statistics[i] = new CallStatistic(report.id, report.type, report.timestamp, report.values);

                }
                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handler.onReportReceived(statistics);
                    }
                });


            }
        };
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                webRTCCall.getRTPStatistics(webRTCStatisticsHandler);
            }
        });



    }

    public WebRTCCall getWebRTCCall()
    {
        return webRTCCall;
    }

    public CallServiceThreadDispatcher getThreadDispatcher() {
        return threadDispatcher;
    }

    public OperationExecutor getOperationExecutor() {
        return operationExecutor;
    }

    @Override
    public void addPropertyChangeListener (ChangeListenerKey propertyName, PropertyChangeListener listener){
        propertyChangeSupport.addPropertyChangeListener(propertyName.toString() , listener);
    }

    /**
     * Acts only if the last ICE state reported was FAILED; it then queues a CallUpdateOperation
     * with the restart flag set.
     */
    public void restartICE()
    {
        if(shouldICERestart) {
            CallUpdateOperation callUpdateOperation = new CallUpdateOperation(this, true);
            operationExecutor.addOperationToQueue(callUpdateOperation);
        }else
            LogManager.log(LogLevel.TRACE, TAG,"Restart has been triggered but condition is not valid for ICE restart" + getSessionId());
    }
    /**
     * Any state other than FAILED clears the flag. A FAILED state restarts at once only while the
     * notification engine is connected; otherwise the flag stays set, so a later restartICE call
     * can still act on it.
     */
    @Override
    public void didChangeIceConnectionState(final WebRTCCallInterface.WRTCConnectionState newState)
    {
        shouldICERestart = (newState == WebRTCCallInterface.WRTCConnectionState.FAILED);
        if(shouldICERestart && callService.getNotificationEngine().isConnected())
        {
            restartICE();
        }

    }

    /**
     * Stored as given for later reads through getCustomParameters; sendCustomParameters does not
     * update it.
     */
    public void setCustomParameters(Map<String, String> customParameters)
    {
        this.customParameters = customParameters;
    }

    public Map<String, String> getCustomParameters()
    {
        return customParameters;
    }
    public CPaaSCallService getCallService()
    {
        return callService;
    }

    public void setCallService(CPaaSCallService callService)
    {
        this.callService = callService;
    }
}
