package com.welvovik.cpaas.mobile.utilities.webrtc;

/** Enumeration of a view type representing VideoView objects
 *
 */
public enum VideoViewType {
    /** Represents the local VideoView object (the one rendered first) */
    LOCAL,

    /** Represents the remote VideoView object (the one to which media stream is sent) */
    REMOTE
}
