package com.welvovik.cpaas.mobile.utilities.webrtc;

/**
 Enum class for device orientation event modes
 */

public enum OrientationMode {

    /** NONE*/
    NONE,
    /** DEVICE */
    DEVICE,
    /** STATUS */
    STATUS_BAR

}
