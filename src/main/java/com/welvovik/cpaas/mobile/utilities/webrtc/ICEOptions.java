package com.welvovik.cpaas.mobile.utilities.webrtc;

/** ICE Options enum class */
public enum ICEOptions {
    /**ICE_VANILLA*/
    ICE_VANILLA,
    /**ICE_TRICKLE*/
    ICE_TRICKLE
}
