package com.welvovik.cpaas.mobile.call.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.webrtc.ScreenOrientation;

import java.util.List;

/**
 * The Call Service Interface
 * CallService is the main interface to entry point for offering all the operations on calls. With this service, new calls can be created.
 * In addition, incoming call notifications, error notifications, successful feedbacks are notified to the application
 * by implementing {@link CallApplicationListener} interface to the application.
 *
 * <h4>CallServiceListener</h4>
 * CallApplicationListener interface is the main callback for outgoing/incoming/error notifications from CallService.
 * As written in description of the interface, incoming calls are notified to the application by the
 * {@link CallApplicationListener#incomingCall(IncomingCallInterface)}. In addition, there are many error notifications from
 * service.
 * <h4>Call Status Callbacks for each call</h4>
 * Call events are notified to the application from service. In addition to Event notification mechanism,
 * callback mechanism is also implemented for call status change, such as call progress update, dialing update, ringback notification etc.
 */
public interface CallService
{
    /**
     * Sets the listener for the service callbacks.
     * Available callbacks are located in the interface of
     * {@link CallApplicationListener}. These methods are as listed below; <br/>
     * <li> {@link CallApplicationListener#incomingCall(IncomingCallInterface)}
     * <li> {@link CallApplicationListener#errorReceived(MobileError)} </li>
     * <li> {@link CallApplicationListener#errorReceived(CallInterface, MobileError)} </li>
     * <li> {@link CallApplicationListener#errorReceived(MobileError)} </li>
     * @param callApplicationListener Listener which will be set to service. Only one listener can be set at most.
     * @throws MobileException if application listener is null while setting the reference
     */
    void setCallApplicationListener(CallApplicationListener callApplicationListener) throws MobileException;

    /**
     * Returns list of active calls.
     * All calls which has been created or received and are not in ended state will be
     * available in returned list.
     * The application can control on the related call object after getting active calls list depending on specific application event.
     * @return List of {@link CallInterface}
     */
    List<CallInterface> getActiveCalls();

    /**
     * Creates outgoing calls for outgoing communication.This function creates the outgoing call and does not call operation to CPaaS platform.
     * After creating successfully, outgoing call operations can be made on call object.
     * Originator name will take phone number as default
     * @param calleeAddress Address of callee party as string. It can be *101*xxxxxxx* for DID Calls or a SIP address for SIP Trunking
     * @param callerName Name can be set for caller address, may return an naming error if there is not valid naming for the address
     * @param callApplicationListener Listener which will be set on the call to listen call related events
     * @param outgoingCallCreationCallback Callback for returning created call object and setting propertyChangeListener.
     *                                     When the call object is created this callback will be invoked with related call
     * @see OutgoingCallCreationCallback
     */
    void createOutgoingCall (String calleeAddress, String callerName, CallApplicationListener callApplicationListener, OutgoingCallCreationCallback outgoingCallCreationCallback);

    /**
     * Creates outgoing calls for outgoing communication.This function creates the outgoing call and does not call operation to CPaaS platform.
     * After creating successfully, outgoing call operations can be made on call object.
     * originator name will be set same with calleeAddress if originator name is null
     * @param calleeAddress Address of callee party as string. It can be *101*xxxxxx* for DID Calls or a SIP address for SIP Trunking
     * @param callApplicationListener Listener which will be set on the call to listen call related events
     * @param outgoingCallCreationCallback Callback for returning created call object and setting propertyChangeListener.
     *                                     When the call object is created this callback will be invoked with related call
     * @see OutgoingCallCreationCallback
     */
    void createOutgoingCall (String calleeAddress, CallApplicationListener callApplicationListener, OutgoingCallCreationCallback outgoingCallCreationCallback);


    /** Sets the desired camera orientation to position the video image
     * @param screenOrientation {@link ScreenOrientation} object which need to be set on camera
     */
    void rotateCameraOrientationToPosition(ScreenOrientation screenOrientation);
}
