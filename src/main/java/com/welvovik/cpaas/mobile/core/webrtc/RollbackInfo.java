/*
 * Holds a local SDP string and audio/video sending flags as plain fields with no behaviour.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

class RollbackInfo {
    String localSDP;
    boolean hasVideoTrack;
    boolean videoSending;
    boolean audioSending;
}
