package com.welvovik.cpaas.mobile.utilities.webrtc;

/**
 * Additional Information Constants class
 *
 */

public class AdditionalInfoConstants {

    /**Represents call metric action constant*/
    public static final String CALL_METRIC_ACTION = "callMetric";
    /**Represents call create key for call metric action constant*/
    public static final String CALL_CREATE = "callCreate";
    /**Represents call rest sent key for call metric action constant*/
    public static final String CALL_REST_SENT = "callRestSent";
    /**Represents call ringing key for call metric action constant*/
    public static final String CALL_RINGING = "calRinging";
    /**Represents call answer received key for call metric action constant*/
    public static final String CALL_ANSWER_RECEIVED = "callAnswerReceived";
    /**Represents incoming call action constant*/
    public static final String INCOMING_CALL = "incomingCall";
    /**Represents ringing feedback sent action constant*/
    public static final String RINGING_FEEDBACK_SENT = "ringingFeedBackSent";
    /**Represents ip change action constant*/
    public static final String IP_CHANGE_ACTION = "ipChange";
    /**Represents ip change started action constant*/
    public static final String IP_CHANGE_STARTED = "ipChangeStarted";
    /**Represents ip change ended action constant*/
    public static final String IP_CHANGE_ENDED = "ipChangeEnded";
    /**Represents ice timeout action constant*/
    public static final String ICE_TIMEOUT_ACTION = "iceTimeout";
    /**Represents ice normal action constant*/
    public static final String ICE_NORMAL = "iceNormal";
    /**Represents ice one relay action constant*/
    public static final String ICE_ONE_RELAY = "iceOneRelay";
    /**Represents no relay for ice action constant*/
    public static final String ICE_NO_RELAY = "iceNoRelay";
    /**Represents ice state action constant*/
    public static final String ICE_STATE_ACTION = "iceState";
    /**Represents ice connected action for ice state action key*/
    public static final String ICE_CONNECTED = "iceConnected";
    /**Represents ice disconnected action for ice state action key*/
    public static final String ICE_DISCONNECTED = "iceDisconnected";


}
