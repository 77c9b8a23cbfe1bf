package com.welvovik.cpaas.mobile.call.api;

import android.content.Intent;
import android.hardware.Camera;

import com.welvovik.cpaas.mobile.core.webrtc.view.VideoView;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.webrtc.ChangeListenerKey;
import com.welvovik.cpaas.mobile.utilities.webrtc.VideoViewType;

import java.beans.PropertyChangeListener;

/**
 * Common interface for operations related with call.
 * There are two different kind of calls and they has its own interfaces {@link OutgoingCallInterface} and {@link IncomingCallInterface}.
 *
 */
public interface CallInterface
{
    // *********** IMPORTANT NOTE ***********
    // To all methods that can be accessed directly by application user, returns result is an event.
    // Event can be watched by registering to an event listener(eg. WebRTCCallResponseListener)
    // Event will include a status code and returns message.

    /**
     * Gracefully ends the call.
     * The application can use this method for terminating a call not only after it is connected but also
     * in some intermediate states like ringing or any state that the call is not in terminated state
     * After endCall operation success, call will be at the {@link CallState#ENDED} call state.
     * After successfully ending call, all operations on call except getting parameter cannot be done.
     * @throws MobileException if endCall is called when media stack is not ready o call process has been disposed
     */
    void endCall() throws MobileException;

    /**
     * Gracefully ends the call.
     * The application can use this method for terminating a call not only after it is connected but also
     * in some intermediate states like ringing or any state that the call is not in terminated state
     * After endCall operation success, call will be at the {@link CallState#ENDED} call state.
     * After successfully ending call, all operations on call except getting parameter cannot be done.
     * @param reason reason string(used for a string reason to the header).
     * @throws MobileException if endCall is called when media stack is not ready o call process has been disposed
     */
    void endCall(String reason) throws MobileException;

    /** Starts video streaming.
     * This method is applicable to video calls only and user can use this method before or after each transport state change to send the video.
     * In order for Video streaming to start, user must have started the video by this method or at call start time have had video started as true.
     * When this method is called, local party will reinvite the remote party to add video as media stream.
     * ALSO, if there is enough bandwidth video packets will be sent to remote party and so remote party will be able to see your video even though  it just starts on remote side.
     * Also remote side can send video to your terminal and so your terminal must display remote video.
     * @see CallApplicationListener#videoStartSucceed(CallInterface)
     * @see CallApplicationListener#videoStartFailed(CallInterface, MobileError)
     */
    void videoStart();

    /** Stops video streaming.
     * This method is applicable to video calls only and user can use this method before or after each transport state change to stop the video.
     * If this method is called, local party will stop sending any video packets to the remote party.
     * When this method is called, local party will reinvite the remote party to remove video as media stream.
     * Already viewed video will not change to black_out but if there is enough bandwidth only new packets will make effect on the view.
     * Also remote side can send video to your terminal and so your terminal must display remote video.
     * @see CallApplicationListener#videoStopSucceed(CallInterface)
     * @see CallApplicationListener#videoStopFailed(CallInterface, MobileError)
     */
    void videoStop();

    /**
     * Mutes local voice.
     * After the call is established and its status is {@link CallState#IN_CALL} this method cannot be used.
     * When this method is called, local party will reinvite the remote party about mute operation.
     * @see CallApplicationListener#muteCallSucceed(CallInterface)
     * @see CallApplicationListener#muteCallFailed(CallInterface, MobileError )
     */
    void mute();

    /**
     * Clears mute of local voice.
     * After the call is established and its status is {@link CallState#IN_CALL} this method cannot be used.
     * When this method is called, local party will reinvite the remote party about unMute operation.
     * @see CallApplicationListener#unMuteCallSucceed(CallInterface)
     * @see CallApplicationListener#unMuteCallFailed(CallInterface, MobileError )
     */
    void unMute();

    /**
     * Holds a call
     * This method can be called for video or voice calls with state {@link CallState#IN_CALL},
     * When this method is called, local party will reinvite the remote party about hold process.
     * This method can change the state of the call to different from {@link CallState#IN_CALL}
     * @see CallApplicationListener#holdCallSucceed(CallInterface)
     * @see CallApplicationListener#holdCallFailed(CallInterface, MobileError)
     */
    void holdCall();

    /**
     * Unholds a call
     * This method can be called for video or audio calls with state {@link CallState#ON_HOLD},
     * When this method is called, local party will reinvite the remote party about unhold process.
     * This method can change the state of the call {@link CallState#IN_CALL}.
     * @see CallApplicationListener#unHoldCallSucceed(CallInterface)
     * @see CallApplicationListener#unHoldCallFailed(CallInterface, MobileError)
     */
    void unHoldCall();

    /**
     * Sets capture device.
     * @param cameraId {@link Camera.CameraInfo#facing}
     * @param resolution Frame dimensions which should be used.
     * @param processListener  process listener for callbacks on success and failed methods
     */
    void setCaptureDevice(int cameraId, Camera.Size resolution, ProcessListener processListener);

    /**
     * Sets capture device
     * @param deviceData {@link DeviceData} content Format of data which is returned from system data
     * @param processListener  process listener for callbacks on success and failed methods
     */
    void setCaptureDevice(Intent deviceData, ProcessListener processListener);

    /**
     * Changes the resolution of local video.
     * @param width new width of the video
     * @param height new height of the video
     */
    void changeVideoResolution(int width, int height);

    /**
     * Gets Caller's address.
     * This returns the address of caller party for outgoing calls.
     * For incoming calls this returns the incomingCall caller's address.
     * @return The originator's URI.
     * @see #getOriginatorAddress()
     */
    String getCallerAddress();

    /**
     * Gets Callee's address for this call.
     * This returns the address of callee party for outgoing calls.
     * For call transfer in outgoing calls, this address will return refer address of remote peer
     * @return The other party's address of the call.
     */
    String getCalleeAddress();

    /**
     * Gets originator address for the call.
     * This returns phone number of terminal originating the call  for outgoing calls.
     * For incoming calls if the network provides a phone number
     * associated with the device originating the call, this address
     * is available, if not null is returned.
     * @return The originator's phone number. This can be null.
     *
     * @see #getCallerAddress()
     */
    String getOriginatorAddress();

    /**
     * Gets originator address for the call.
     * This returns logged in address for outgoing calls.
     * For incoming calls this returns caller address of the call.
     * @return The originator's phone number. This can be null.
     */
    String getParticipantAddress();

    /**
     * Sets originator name for the call.
     * @param originatorName It can be same phone number or short name
     */
    void setOriginatorName(String originatorName);

    /**
     * Gets callid.
     * This value is same with Call-ID header in wrtcsession.
     * It may not created immediately after Call object created.
     * @return The call ID.
     * @see WebrtcsessionHeader
     */
    String getId();

    /**
     * Gets Session-ID of the call.
     * This represents the logical session of transport layer signaling.
     * It may not created immediately after Call object created.
     * @return session ID for the signaling session.
     */
    String getSessionId();

    /**
     * Sets local video view related with the call.
     * local video view can be set at any time and then user will be able to see local video whenever video is displayed for him on remote side.
     * Each call can have independent local/remote video views and so underlying framework can support multi call video displays.
     * At the call initiation time video view can be set by using the {@link IncomingCallInterface#acceptCall(boolean)} for incoming calls.
     * If video type is false or video view is not set, video can be set by removing the old view and setting the new one.
     * @param localVideoView Valid local video view to be set on call, can be set as null
     * @see #getVideoViewOnFront()
     * @see VideoView
     */
    void setLocalVideoView (VideoView localVideoView);

    /**
     * Sets remote video view related with the call.
     * remote video view can be set at any time and then user will be able to see remote video whenever video is displayed for him on remote side.
     * Each call can have independent local/remote video views and so underlying framework can support multi call video displays.
     * At the call initiation time video view can be set by using the {@link IncomingCallInterface#acceptCall(boolean)} for incoming calls.
     * If video type is false or video view is not set, video can be set by removing the old view and setting the new one.
     * @param remoteVideoView Valid remote video view to be set on video.
     * @see #getVideoViewOnFront()
     * @see VideoView
     */
    void setRemoteVideoView (VideoView remoteVideoView);

    /**
     * Brings an existing video view to front.
     * Default video view on call is static, user must use this method when both video views are set on call object.
     * If only one video view is set on call, then this view will be set on top.
     * If static video view resides in top position of existing views, then this will do nothing since it is already on top.
     * @param videoViewType Video type can be either {@link VideoViewType#LOCAL} or {@link VideoViewType#REMOTE}
     * @see #getVideoViewOnFront()
     */
    void bringVideoViewToFront(VideoViewType videoViewType);

    /**
     * Returns one of the available video views which is set on top of other
     * @return {@link VideoViewType#LOCAL} or {@link VideoViewType#REMOTE},
     * if there is no video view set, it will return null
     */
    VideoViewType getVideoViewOnFront();

    /**
     * Gets the latest callstate.
     * Every Call object is created with INITIAL state. Depending on various call operations this state changes.
     * For incoming calls state is changed to {@link CallState#RINGING} while being notified and to IN_CALL after starting call operation.
     * For outgoing calls state is changed to SESSION_PROGRESS after sending the call request to CPaaS server.
     * For both type of the calls calls state are changes to {@link CallState#ENDED} once the call is terminated.
     * for more details of transport states please check {@link CallState#Type}
     * @return {@link CallState#Type#INITIAL}, {@link CallState#Type#SESSION_PROGRESS}, {@link CallState#Type#RINGING}, {@link CallState#Type#IN_CALL}, {@link CallState#Type#ON_HOLD}, {@link CallState#Type#ENDED}.
     * These enumerations represents current transport states for active calls.
     */
    CallState getCallState();

    /**
     * Gets the media attributes for the call
     * @return Media attributes which are related to media state of calls
     */
    MediaAttributes getMediaAttributes();

    /**
     * Checks if the call is muted.
     * @return true if local voice is muted, false otherwise
     */
    boolean isMute();

    /**
     * Returns voice enabled status
     * @return true if voice enabled on call, otherwise false
     */
    boolean isVoiceEnabled();

    /**
     * Sets voice enabled property of call
     * @param voiceEnabled property for indicating voice is enabled/disabled on call
     */
    void setVoiceEnabled(boolean voiceEnabled);

    /**
     * Returns video enabled status
     * @return true if video enabled on call, otherwise false
     */
    boolean isVideoEnabled();

    /**
     * Sets video enabled property of call
     * @param videoEnabled property for indicating video is enabled/disabled on call
     */
    void setVideoEnabled(boolean videoEnabled);

    /**
     * Returns parameter to indicate if call remote party video enabled and device is capable for receiving video
     * If this returns false, it means there is no remote video
     * @return true if conditions satisfied
     * @see #setVideoEnabled(boolean)
     */
    boolean canReceiveVideo();

    /**
     * Returns parameter to indicate if call remote party video enabled and device is capable for receiving video
     * If this returns false, it means there is no remote video
     * @return true if conditions satisfied
     * @see #setVideoEnabled(boolean)
     */
    boolean canSendVideo();

    /**
     * Returns integer value of active camera for call
     * @return active camera's {@link Camera.CameraInfo#facing}
     * @see Camera.CameraInfo#CAMERA_FACING_BACK
     * @see Camera.CameraInfo#CAMERA_FACING_FRONT
     * @see CamerasEnum
     * @see #getCameraResolution()
     */
    int getActiveCamera();

    /**
     * Returns active camera resolution for call
     * @return {@link android.hardware.Camera.Size} object which contains width and height information of camera
     * @see #getActiveCamera()
     * @see android.hardware.Camera.Size
     */
    Camera.Size getCameraResolution();

    /**
     * Sets caller name for call
     * @param callerName String value for caller name, an empty string results in "No name"
     */
    void setCallerName(String callerName);

    /**
     * Sends DTMF to the other party during an active call.
     * This function allows sending Dual-tone multi-frequency signals, most notably as the tones made on a push-button telephone or fax machine.
     * Note: DTMF is supported for audio only calls.
     * @param digit Digit to be sent to the other party. Digit can be one of [0-9], [a-d], '*', or '#'.
     *              Character is case insensitive.
     * @return true if given digit is among available digit sets, other false
     */
    boolean sendDTMF(char digit);

    /**
     * Adds new propertyChangeListener route for calls.
     * this property listener will be used to send changes when property changed on WebRTC Engine side.
     * @param propertyChangeListenerKey {@link ChangeListenerKey}
     * @param propertyChangeListener Listener which will be registered
     */
    void addPropertyChangeListener(ChangeListenerKey propertyChangeListenerKey, PropertyChangeListener propertyChangeListener);

    /**
     * Gets RTP statistics for the call
     * @param rtpStatisticsHandler Result handler for RTP statistics data
     */
    void getRTPStatistics(RTPStatisticsHandler rtpStatisticsHandler);
}
