package com.welvovik.cpaas.mobile.call.impls.models;

import com.welvovik.cpaas.mobile.notification.NotificationData;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.HashMap;

/**
 * Read-only view of a call-end push, built once from the notification payload. Top-level fields
 * are copied as given, so missing keys yield whatever the payload accessors return.
 */
public class CallEndNotification {
    private static final String TAG = "CallEndNotification";
    private static final String STATUS_CODE_KEY = "statusCode";
    private static final String EVENT_TYPE_KEY = "eventType";
    private static final String EVENT_ID_KEY = "eventId";
    private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
    private static final String ACTIVE_KEY = "active";
    private static final String TIME_KEY = "time";
    private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
    private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
    private static final String CALLER_NAME_KEY = "callerName";
    private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
    private static final String SESSION_PARAM_KEY = "sessionParams";

    private int statusCode;
    private String eventType;
    private String eventId;
    private String notificationChannelId;
    private String active;
    private String time;

    private CallNotificationParams callNotificationParams;
    private SessionParams sessionParams;

    /**
     * The payload must not be null. The session params block is always parsed, while the caller
     * and callee block is optional.
     */
    public CallEndNotification(NotificationData callEndNotificationData) {

        LogManager.log(LogLevel.TRACE, TAG, "initializing");

        setStatusCode(callEndNotificationData.getDataInt(STATUS_CODE_KEY));
        setEventType(callEndNotificationData.getDataString(EVENT_TYPE_KEY));
        setEventId(callEndNotificationData.getDataString(EVENT_ID_KEY));
        setNotificationChannelId(callEndNotificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        setActive(callEndNotificationData.getDataString(ACTIVE_KEY));
        setTime(callEndNotificationData.getDataString(TIME_KEY));

        // Caller and callee details are nested under one key. When that key is absent
        // callNotificationParams stays null, so callers of its getter must check for null.
        if (callEndNotificationData.existsData(CALL_NOTIFICATIONS_PARAM_KEY)) {
            setCallNotificationParams(new CallNotificationParams(
                    callEndNotificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
                    callEndNotificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
                    callEndNotificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY))
            );
        } else {
            LogManager.log(LogLevel.WARNING, TAG, "call notifications data not found");
        }

        // The session block is cast to HashMap and handed to SessionParams, which reads it without
        // a null check. A payload lacking sessionParams therefore fails here, and a non-HashMap
        // value fails on the cast.
        setSessionParams(new SessionParams((HashMap<String, Object>)callEndNotificationData.getData(SESSION_PARAM_KEY)));

        LogManager.log(LogLevel.TRACE, TAG, "initialized");
    }

    /**
     * Getter for statusCode.
     *
     * @return statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Setter for statusCode.
     *
     * @param statusCode the status code
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Getter for eventType.
     *
     * @return eventType
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * Setter for eventType
     *
     * @param eventType the event type
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Getter for eventId.
     *
     * @return eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * Setter for eventId.
     *
     * @param eventId the event id
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Getter for notificationChannelId.
     *
     * @return notificationChannelId
     */
    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    /**
     * Setter for notificationChannelId.
     *
     * @param notificationChannelId the notification channel id
     */
    public void setNotificationChannelId(String notificationChannelId) {
        this.notificationChannelId = notificationChannelId;
    }

    /**
     * Getter for active.
     *
     * @return active
     */
    public String getActive() {
        return active;
    }

    /**
     * Setter for active.
     *
     * @param active active
     */
    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Getter for time.
     *
     * @return time
     */
    public String getTime() {
        return this.time;
    }

    /**
     * Setter for time.
     *
     * @param time the time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Getter for callNotificationParams.
     *
     * @return callNotificationParams
     */
    public CallNotificationParams getCallNotificationParams() {
        return callNotificationParams;
    }

    /**
     * Setter for callNotificationParams.
     *
     * @param callNotificationParams the call notification params
     */
    public void setCallNotificationParams(CallNotificationParams callNotificationParams) {
        this.callNotificationParams = callNotificationParams;
    }

    /**
     * Getter for sessionParams.
     *
     * @return sessionParams
     */
    public SessionParams getSessionParams() {
        return sessionParams;
    }

    /**
     * Getter for reasonText.
     * @return reason text
     */
    public String getReasonText() {
        return sessionParams.getReasonText();
    }

    /**
     * Setter for sessionParams.
     *
     * @param sessionParams the session params
     */
    public void setSessionParams(SessionParams sessionParams) {
        this.sessionParams = sessionParams;
    }
}
