package com.welvovik.cpaas.mobile.utilities.webrtc;

/**
 * Represents the orientation type of target screen
 * <p>
 *     <code>LANDSCAPE</code> : 0 Degree <br>
 *     <code>REVERSE_PORTRAIT</code> : -90 Degree <br>
 *     <code>REVERSE_LANDSCAPE</code> : -180 Degree <br>
 *     <code>PORTRAIT</code> : -270 Degree <br>
 */

public enum ScreenOrientation {
    /** Target screen rotated to 0 degree   */
    LANDSCAPE,
    /** Target screen rotated to -90 degree */
    REVERSE_PORTRAIT,
    /** Target screen rotated to -180 degree*/
    REVERSE_LANDSCAPE,
    /** Target screen rotated to -270 degree*/
    PORTRAIT
}
