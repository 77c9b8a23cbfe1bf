package com.welvovik.cpaas.mobile.authentication.api;

/**
 * The Authentication Listener interface is used by the application to track the status of the MobileExchange service.
 * When an Authentication Listener is set, application will be notified about the WebSocket Connection state of the Mobile SDK
 * with the MobileExchange service and the result of any user-initiated operations through this listener.
 */
public interface AuthenticationListener {

    /**
     * This callback is called when connection status changes without user interaction.
     *
     * @param connectionState: indicates the current WebSocket Connection state of the SDK with the MobileExchange service. Possible values are:
     * <ul>
     *  <li>{@link ConnectionState#CONNECTED} : Connection is established with the MobileExchange service.</li>
     *  <li>{@link ConnectionState#DISCONNECTED} : Connection is disconnected.</li>
     * </ul>
     */
    void connectionStatusChanged(ConnectionState connectionState);

    /**
     * This callback is called when SDK receives a channel status from the MobileExchange service
     *
     * @param channelInfo: the encoded channel information
     */
    void onChannelInfoChanged(String channelInfo);
}
