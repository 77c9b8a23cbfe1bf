package com.welvovik.cpaas.mobile.call.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Callback invoked from {@link CallService} to notify application about the newly created calls
 */
public interface OutgoingCallCreationCallback
{
    /**
     * Returns created call based on local data which will be used for outgoing call.
     * This result is returned to application as callback for method {@link CallService#createOutgoingCall(String, String, CallApplicationListener, OutgoingCallCreationCallback )}
     * If call creation operation has been failed, {@link #callCreationFailed(MobileError)} will be invoked
     * Even though the call is returned, call media objects are not constructed and how
     * call operates depends on the media stack. For this reason the call object should not be
     * used until it is verified that media stack is prepared or which API user uses is
     * supported in this stage.
     * (It should be noted that some portions of objects will be null or undefined, such as call State,
     * id's, remote address, etc.)
     * @param call Created call object which will be used to process
     */
    void callCreated (OutgoingCallInterface call);

    /**
     * This method is called in specific cases for both incoming and outgoing calls, where new
     * call object cannot be created on MobileClient, and thus causes for rejecting call notifications
     * or not dialing out the call as outgoing call.
     * <br/> Such conditions are listed in description of {@link CallService}.
     * It can be considered that reasons related with specific conditions like escaping the non alphabetical
     * characters of uri will be handled by applications considering valid and invalid uri parameters.
     * This method will be invoked for both incoming and outgoing calls together with the generated error to
     * application. Because in incoming call case, we reject the call with SIP Messaging on signaling.
     * In outgoing call case, invoking ended in callback might be useful for application context.
     * @param error Error object describing the reason for the failure
     */
    void callCreationFailed (MobileError error);
}
