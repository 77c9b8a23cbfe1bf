package com.welvovik.cpaas.mobile.call.api;

import java.util.Map;

/**
 * Class for handling outgoing calls. This interface is included in more general {@link CallInterface} for general call operations.
 * This interface represents the outgoing call sessions requested from the client to the server
 */
public interface OutgoingCallInterface extends CallInterface
{
    /**
     * Makes the call to the callee, which has been requested to be called.
     * After successfully establishing the call, call should be notified with {@link CallApplicationListener#establishCallSucceeded(OutgoingCallInterface)}
     * Establish call will automatically manages transport connection, that is, transports will be disconnected when failed after received and ended then.
     * Call will be TLS if used outgoing proxy enforces TLS mode.
     * Media engine will be started after this method and until call starts, capabilities will be read.
     * Media status changes will be notified according to their operation success by {@link MediaAttributes} and its callbacks.
     * Application will be notified with specific call progress states on call transport state changes
     *
     * @param isVideoEnabled if set to true, established call will be video enabled, otherwise it will be audio only call
     * @see MediaAttributes
     * @see CallApplicationListener
     */
    void establishCall(boolean isVideoEnabled);

    /**
     * Makes the call as Audio only to the callee, which has been requested to be called.
     * After successfully establishing the call, call should be notified with {@link CallApplicationListener#establishCallSucceeded(OutgoingCallInterface)}
     * Establish call will automatically manages transport connection, that is, transports will be disconnected when failed after received and ended then.
     * Call will be TLS if used outgoing proxy enforces TLS mode.
     * Media engine will be started after this method and until call starts, capabilities will be read.
     * Media status changes will be notified according to their operation success by {@link MediaAttributes} and its callbacks.
     * Application will be notified with specific call progress states on call transport state changes
     * @see MediaAttributes
     * @see CallApplicationListener
     */
    void establishAudioCall();

    /**
     * Makes the call to the callee, which has been requested to be called.
     * After successfully establishing the call, call should be notified with {@link CallApplicationListener#establishCallSucceeded(OutgoingCallInterface)}
     * Establish call will automatically manages transport connection, that is, transports will be disconnected when failed after received and ended then.
     * Call will be TLS if used outgoing proxy enforces TLS mode.
     * Media engine will be started after this method and until call starts, capabilities will be read.
     * Media status changes will be notified according to their operation success by {@link MediaAttributes} and its callbacks.
     * Application will be notified with specific call progress states on call transport state changes
     *
     * @param isVideoEnabled if set to true, established call will be video enabled, otherwise it will be audio only call
     * @param customHeadersMap custom headers that is wanted to be added as extended headers
     * @see MediaAttributes
     * @see CallApplicationListener
     */
    void establishCall(boolean isVideoEnabled, Map<String, String> customHeadersMap);

    /**
     * Makes the call as Audio only to the callee, which has been requested to be called.
     * After successfully establishing the call, call should be notified with {@link CallApplicationListener#establishCallSucceeded(OutgoingCallInterface)}
     * Establish call will automatically manages transport connection, that is, transports will be disconnected when failed after received and ended then.
     * Call will be TLS if used outgoing proxy enforces TLS mode.
     * Media engine will be started after this method and until call starts, capabilities will be read.
     * Media status changes will be notified according to their operation success by {@link MediaAttributes} and its callbacks.
     * Application will be notified with specific call progress states on call transport state changes
     * @param customHeadersMap custom headers that is wanted to be added as extended headers
     * @see MediaAttributes
     * @see CallApplicationListener
     */
    void establishAudioCall(Map<String, String> customHeadersMap);
}
