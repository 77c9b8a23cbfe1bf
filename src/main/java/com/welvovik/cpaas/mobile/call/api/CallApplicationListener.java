package com.welvovik.cpaas.mobile.call.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

import java.util.Map;

/**
 * Callback listener for application application based events {@link IncomingCallInterface} and operation results that cannot be linked to a call.
 * Includes callbacks for error events.
 *
 * <h3>Error events callbacks</h3>
 * Error events callbacks are defined as methods in interface with names of form errorReceived. The difference is that first one has only error as parameter
 * and describes the error scope. For example {@link CallApplicationListener#errorReceived(MobileError)}, while second one  has error and
 * {@link CallInterface} as a parameters and describes how operation on call has gone. For example
 * {@link CallApplicationListener#errorReceived(CallInterface, MobileError)}.
 *
 * <h3>Middleware URL configurations error callbacks</h3>
 * Errors described in {@link MobileConfigurationError} are received with
 * {@link CallApplicationListener#errorReceived(MobileError)} callback.
 * Detailed description and reason of errors can be acquired by using the {@link MobileError} as described in the methods of javadoc
 * @see #errorReceived(MobileError)
 * @see #errorReceived(CallInterface, MobileError)
 */
public interface CallApplicationListener
{
    /**
     * This method is called when an incoming call notification is received from backend.
     * @param incomingCall {@link IncomingCallInterface} class object. Should be used to accept, reject or ignore call.
     *                     Can be saved for further use. To perform operations on this object, it should be acquired with
     *                     {@link CallService#getActiveCalls()} method.
     *                     By the time given {@link IncomingCallInterface} has status {@link CallState.Type#RINGING}, conferences cannot be joined. <br/>
     *                     Call state listener will be reset automatically in following conditions:
     *                     <ol>
     *                     <li>Incoming call is timed out</li>
     *                     <li>Incoming call is disposed by calling else party </li>
     *                     </ol>
     */
    void incomingCall(IncomingCallInterface incomingCall);

    /**
     * This method can be used to monitor {@link CallState.Type} changes and get notified.
     * @param call       {@link CallInterface} class object for listening. Each call should have own call listener.
     * @param callState New call state received as result of operation on call.
     * @see CallState.Type
     */
    void callStatusChanged(CallInterface call, CallState callState);

    /**
     * This method is used to notify application about the change of media attributes.
     * This method will be called for any change about media attributes, such as video display setting for received media change,
     * local and remote video aspect ration change, etc.
     * See {@link MediaAttributes} for details about media attributes.
     * @param call            {@link CallInterface} call object
     * @param mediaAttributes New media attributes of the call.
     */
    void mediaAttributesChanged(CallInterface call, MediaAttributes mediaAttributes);

    /**
     * This method is used to notify application about the change of call additional information.
     *
     * This method will be called AFTER EACH successful updateInfo transaction is completed.
     * For instance, when a call is on hold and please application is that behalf, then
     * information from header {@code p-please-status} will be reported to application when 200 OK
     * response transaction is completed.
     * @param call call object
     * @param additionalInfo updated pair of additional information.
     *                       Additional information will be signaled from remote party in SDP body/multipart,
     *                       so it is needed to take extra action.
     *                       If there is no body or multipart section in SDP, this map object will be empty
     *                       with no elements.
     */
    void callAdditionalInfoChanged (CallInterface call, Map<String, String> additionalInfo);

    /**
     * Notify application for error happened on a Call that is not fatal.
     * Call indicated in parameter may remain to be alive after this error
     * @param call  Related call
     * @param error Error reason and code, or recovery actions expected from client.
     */
    void errorReceived(CallInterface call, MobileError error);

    /**
     * Notify application for Authentication or Session error that is NOT related to any call.
     * This error type could include following issues:
     * <li>Authentication error notified by server, such as EXPIRED refresh token.
     * <li>Session keep alive failure causing service restart
     * @param error Error reason and code, or recovery actions expected from client. This method will be invoked in below cases:
     * <li>Error occurred while receiving the NOTIFY message from the HTTP service
     * <li>Token has expired
     * <li>Session has been terminated
     * <li>Session has been restarted
     */
    void errorReceived(MobileError error);

    /**
     * Callback method indicating that establish operation has been successful for {@link OutgoingCallInterface}.
     * After receiving this callback call can be started to be used. For example, video views can be added on call.
     * If call has been succeeded, call id and created date would be available in call
     * Conferences can be joined after;
     * <li> First progress call state change event (ringing, session_progress) if call is audio-only </li>
     * <li> In Call call state change event if call is video call</li>
     * @param call Represents the call for the operation which is the same with the call on which establishCall is called.
     */
    void establishCallSucceeded(OutgoingCallInterface call);

    /**
     * Callback method indicating that establish operation has been failed for {@link OutgoingCallInterface}.
     * Occurred error should be handled by value of {@link MobileError#errorType} in method.
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call Represents the call for the operation which is the same with the call on which establishCall is called.
     * @see MobileError
     */
    void establishCallFailed(OutgoingCallInterface call, MobileError error);

    /**
     * Notification for accept succeed for {@link IncomingCallInterface}.
     * After receiving this callback call can be started to be used. For example, video views can be added on call.
     * If call has been succeeded, call id and created date would be available in call.
     * Conferences can be joined after, <br/>
     * <li>In Call call state change event</li>
     * @param call Represents the call for the operation which is the same with the call on which acceptCall is called.
     */
    void acceptCallSucceed(IncomingCallInterface call);

    /**
     * Notification for accept failed for {@link IncomingCallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client
     * @param call Represents the call for the operation which is the same with the call on which acceptCall is called.
     * @see MobileError
     */
    void acceptCallFailed(IncomingCallInterface call, MobileError error);

    /**
     * Notification for reject succeed for {@link IncomingCallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which rejectCall is called.
     */
    void rejectCallSucceeded(IncomingCallInterface call);

    /**
     * Notification for reject failed for {@link IncomingCallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which rejectCall is called.
     * @see MobileError
     */
    void rejectCallFailed(IncomingCallInterface call, MobileError error);

    /**
     * Notification for ignore succeed for {@link IncomingCallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which ignoreCall is called.
     */
    void ignoreSucceed(IncomingCallInterface call);

    /**
     * Notification for ignore failed for {@link IncomingCallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which ignoreCall is called.
     * @see MobileError
     */
    void ignoreFailed(IncomingCallInterface call, MobileError error);

    /**
     * Notification for stop video succeed for {@link CallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which videoStop is called.
     */
    void videoStopSucceed(CallInterface call);

    /**
     * Notification for stop video failed for {@link CallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which videoStop is called.
     * @see MobileError
     */
    void videoStopFailed(CallInterface call, MobileError error);

    /**
     * Notification for start video succeed for {@link CallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which videoStart is called.
     */
    void videoStartSucceed(CallInterface call);

    /**
     * Notification for start video failed for {@link CallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error  Error reason and code, or recovery actions expected from client.
     * @param call   Represents the call for the operation which is the same with the call on which videoStart is called.
     * @see MobileError
     */
    void videoStartFailed(CallInterface call, MobileError error);

    /**
     * Notification for mute succeed for {@link CallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which mute is called.
     */
    void muteCallSucceed(CallInterface call);

    /**
     * Notification for mute call failed for {@link CallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which mute is called.
     * @see MobileError
     */
    void muteCallFailed(CallInterface call, MobileError error);

    /**
     * Notification for unMuteCallSucceed succeed for {@link CallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which unMute is called.
     */
    void unMuteCallSucceed(CallInterface call);

    /**
     * Notification for unMute call failed for {@link CallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which unMute is called.
     * @see MobileError
     */
    void unMuteCallFailed(CallInterface call, MobileError error);

    /**
     * Notification for holdCallSucceed succeed for {@link CallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which hold is called.
     */
    void holdCallSucceed(CallInterface call);

    /**
     * Notification for hold call failed for {@link CallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which hold is called.
     * @see MobileError
     */
    void holdCallFailed(CallInterface call, MobileError error);

    /**
     * Notification for unHoldCallSucceed succeed for {@link CallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which unHold is called.
     */
    void unHoldCallSucceed(CallInterface call);

    /**
     * Notification for unHold call failed for {@link CallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which unHold is called.
     * @see MobileError
     */
    void unHoldCallFailed(CallInterface call, MobileError error);

    /**
     * Notification for end call succeeded for {@link CallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which endCall is called.
     */
    void endCallSucceeded(CallInterface call);

    /**
     * Notification for end call failed for {@link CallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which endCall is called.
     * @see MobileError
     */
    void endCallFailed(CallInterface call, MobileError error);

    /**
     * Notification for sending ringing feedback succeeded for {@link IncomingCallInterface}.
     * @param call Represents the call for the operation which is the same with the call on which sendRingingFeedback is called.
     */
    void ringingFeedbackSucceeded(IncomingCallInterface call);

    /**
     * Notification for sending ringing feedback failed for {@link IncomingCallInterface}.
     * Occurred error contains the reason of error in parameter {@link MobileError#errorReason} in method
     * @param error Error reason and code, or recovery actions expected from client.
     * @param call  Represents the call for the operation which is the same with the call on which sendRingingFeedback is called.
     * @see MobileError
     */
    void ringingFeedbackFailed(IncomingCallInterface call, MobileError error);

    /**
     * Helper callback method for maintaining Join conferences page in the application.
     * This notification is called when conference join result is among of 200:OK, 202:Accepted, 180 or 183.
     * If there is no error while joining the conference, Call is WRTC_JOINED joins the conference.
     * @param call Represents the call for the operation, the {@link Call#getCallState()}} of the call could be one of IN_CALL, SESSION_PROGRESS...
     */
    void notifyCallProgressChange(CallInterface call);
}
