/*
 * Plain holder for what SDPParser reads from one SDP part. The string fields start empty, and
 * supportedCodecs stays null until an rtpmap line is seen.
 */
package com.welvovik.cpaas.mobile.core.webrtc.sdp;

import java.util.List;

public class SDPLevel {
    public enum SDPLevels {
        SESSION,
        AUDIO,
        VIDEO
    }

    public SDPLevels levelType;
    public String direction = "";               // sendonly, recvonly, sendrecv, inactive
    public String ip = "";
    public String port = "";
    public String ssrc = "";
    public String cryptoKey = "";
    public List <String> supportedCodecs;
    public String sdp = "";
}
