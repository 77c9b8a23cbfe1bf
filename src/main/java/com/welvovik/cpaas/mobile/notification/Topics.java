package com.welvovik.cpaas.mobile.notification;

/**
 *
 * Static holder for the topic names.
 *  Never instantiate this class
 *
 */

@SuppressWarnings("WeakerAccess")
public class Topics {

    /**
     * call topic
     */
    public static final String CALL = "call";
    /**
     * sms topic
     */
    public static final String SMS = "sms";
    /**
     * chat topic
     */
    public static final String CHAT = "chat";
    /**
     * presence topic
     */
    public static final String PRESENCE = "presence";
    /**
     * push_notification topic
     */
    public static final String PUSH_NOTIFICATION = "push_notification";

    //-------------------------------------------
    public static final String APPLICATION = "application";

    /**
     * Also carries channel, internet and lifetime system events, not just authentication results.
     */
    public static final String AUTHENTICATION = "authentication";

    /**
     * Private so the class only holds constants; topic names are used as keys by
     * NotificationEngine.
     */
    private Topics() {
        //no instance this holder only
    }
}
