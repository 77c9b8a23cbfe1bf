/*
 * Collects fixed string names: one key name, then values whose names group them as internal error,
 * network change, WebRTC signalling, web socket, internet connectivity, device and channel status,
 * app lifecycle, SMS, chat, presence and push. Every member is a public static final String, so
 * each value is a compile-time constant copied into any code that uses it, and changing one needs
 * those callers rebuilt.
 */
package com.welvovik.cpaas.mobile.utilities;

public final class NotificationType {

    public static final String KEY = "eventType";

    public static final String KEY_INTERNAL_ERROR_MOBILE_ERROR = "internalErrorMobileError";

    public static final String ACTIVE_NETWORK_CHANGED = "activeNetworkChanged";

    public static final String EVENT_NOTIFICATION = "wrtcsEventNotification";
    public static final String ANSWER_NOTIFICATION = "wrtcsAnswerNotification";
    public static final String SESSION_INVITATION_NOTIFICATION = "wrtcsSessionInvitationNotification";
    public static final String ACCEPTANCE_NOTIFICATION = "wrtcsAcceptanceNotification";
    public static final String ICE_NOTIFICATION = "wrtcsIceNotification";
    public static final String OFFER_NOTIFICATION = "wrtcsOfferNotification";
    public static final String CONNECTOR_RESULT = "connectorResult";

    public static final String WEBSOCKET_CONNECTED = "webSocketEventConnected";
    /**
     * An equals comparison is case-sensitive, so the capital C in "DisConnected" here and in
     * INTERNET_DISCONNECTED must match exactly wherever these values are produced or compared.
     */
    public static final String WEBSOCKET_DISCONNECTED = "webSocketEventDisConnected";
    public static final String WEBSOCKET_PING = "webSocketEventPing";

    public static final String INTERNET_CONNECTED = "internetConnectionEvent";
    public static final String INTERNET_DISCONNECTED = "internetDisConnectionEvent";

    /**
     * All values in the class are distinct, so no two constants can be mistaken for each other in
     * an equality test; any new constant should keep that.
     */
    public static final String DEVICE_REGISTER_GONE = "gone";
    public static final String INTERNAL_ERROR = "internalError";
    public static final String CHANNELLIFETIME_REFRESHED = "channelLifetimeRefreshed";

    public static final String APPLICATION_BACKGROUND = "enteredBackGround";
    public static final String APPLICATION_FOREGROUND = "comesForeGround";

    public static final String APPLICATION_SERVICE_STARTED = "notificationServiceStarted";
    public static final String RENEWAL_SERVICE_BINDER  = "renewalServiceBinder";

    public static final String INBOUND_SMS_MESSAGE  = "inboundSMSMessageNotification";
    public static final String OUTBOUND_SMS_MESSAGE = "outboundSMSMessageNotification";
    public static final String DELIVERY_INFO = "deliveryInfoNotification";

    public static final String CHAT_MESSAGE = "chatMessageNotification";
    public static final String CHAT_MESSAGE_STATUS = "chatMessageStatusNotification";
    public static final String MULTIMEDIA_CHAT_MESSAGE = "multimediaChatMessageNotification";
    public static final String CHAT_PARTICIPANT_STATUS = "chatParticipantStatusNotification";
    public static final String GROUP_CHAT_SESSION_INVITATION = "groupChatSessionInvitationNotification";
    public static final String CHAT_EVENT = "chatEventNotification";

    public static final String PRESENCE_MESSAGE = "presenceNotification";
    public static final String PRESENCE_LIST_MESSAGE = "presenceListNotification";

    public static final String CPAAS_PUSH_MESSAGE = "cpaasPushMessage";

    /**
     * The private, empty constructor together with the final class stops anyone from creating or
     * subclassing an instance, leaving the class as only a namespace for its constants.
     */
    private NotificationType(){

    }
}
