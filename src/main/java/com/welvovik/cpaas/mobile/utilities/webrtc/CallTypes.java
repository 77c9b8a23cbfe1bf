package com.welvovik.cpaas.mobile.utilities.webrtc;

/**
 * Declaration order fixes ordinal(), which is INCOMING 0, MISSED 1, OUTGOING 2.
 */
public enum CallTypes {
    /**
        Represents incoming call
     */
    INCOMING,

    /**
        Represents missed call
     */
    MISSED,

    /**
        Represents outgoing call
     */
    OUTGOING;

}
