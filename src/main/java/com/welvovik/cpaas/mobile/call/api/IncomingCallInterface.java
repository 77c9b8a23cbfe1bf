package com.welvovik.cpaas.mobile.call.api;

import java.util.Map;

/**
 * Class for handling incoming calls. This interface is included in more general {@link CallInterface} for general call operations.
 * This interface represents the incoming call sessions received from the Webrtc S server
 */
public interface IncomingCallInterface extends CallInterface
{
    /**
     * Accepts the incoming call.
     * After successfully accepting the call, user should be notified with {@link CallApplicationListener#acceptCallSucceed(IncomingCallInterface)}
     * @param isVideoEnabled If this is set to true, then user accepts the call as audio-video, otherwise audio only
     */
    void acceptCall(boolean isVideoEnabled);

    /**
     * Accepts the incoming call.
     * After successfully accepting the call, user should be notified with {@link CallApplicationListener#acceptCallSucceed(IncomingCallInterface)}
     * @param isVideoEnabled If this is set to true, then user accepts the call as audio-video, otherwise audio only
     * @param customHeadersMap this can be used to add custom or extended headers
     */
    void acceptCall(boolean isVideoEnabled, Map<String,String> customHeadersMap);
    /**
     * Ignores the incoming call.
     * Ignore operation just decreases the number of active calls on the server.
     * After successfully ignoring the call, user should be notified with {@link CallApplicationListener#ignoreSucceed(IncomingCallInterface)}.
     */
    void ignoreCall();

    /**
     * Rejects the incoming call.
     * It does not do anything. If user do not want to process the call, user can use this method.
     * After successfully rejecting the call, user should be notified with {@link CallApplicationListener#rejectCallSucceeded(IncomingCallInterface)}.
     * Use this method only not to process the call and not let server know about it.
     */
    void rejectCall();

    /**
     * Returns caller name of the call.
     * Returns the caller name on the call if it is provided by caller user to platform
     * This caller name can be provided by Subscriber, platform itself, or utilizing code method. User can not guess the user based on the name.
     * It is just for displaying to user
     *
     * @return Caller name of the incoming call
     * @see #getCallerAddress()
     * @see #getOriginatorName()
     */
    String getCallerName();

    /**
     * Returns originator name of the call.
     * Returns the originator name on the call sent by the caller party
     * Originator name can be set to lookup name, which can be used to display the caller on some platforms
     *
     * @return originator name of the incoming call
     * @see #getCallerAddress()
     * @see #getCallerName()
     */
    String getOriginatorName();

    /**
     * Sends ringing feedback for this incoming call; the outcome arrives through
     * ringingFeedbackSucceeded or ringingFeedbackFailed on CallApplicationListener. The listener
     * reports the result, so nothing is returned here. Without a call to this method the
     * application receives neither of those two callbacks, so a listener waiting on them would
     * wait indefinitely. Like the other incoming call operations, it acts on the call it is
     * invoked on, and the same object is passed back in the callback so the application can match
     * result to call.
     */
    void sendRingingFeedback ();
}
