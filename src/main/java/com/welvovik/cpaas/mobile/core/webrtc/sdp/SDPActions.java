/*
 * Chooses how a newly received remote SDP should be applied to a call. getActionForSDP returns
 * SDP_ACTION_SET unless all four SDP strings are present and the origin line's session id differs
 * between the previous and new remote SDP, in which case it returns SDP_ACTION_RESET.
 * isValueChanged does that comparison by matching a regex in both texts and checking each match
 * against the other text.
 */
package com.welvovik.cpaas.mobile.core.webrtc.sdp;

import com.welvovik.cpaas.mobile.core.webrtc.WebRTCCall;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDPActions {

    public enum SDPAction {
        SDP_ACTION_NONE,
        SDP_ACTION_SET,
        SDP_ACTION_WA,
        SDP_ACTION_RESET
    }

    public static SDPAction getActionForSDP(WebRTCCall call, String prevRemoteSDP, String newRemoteSDP, String currentRemoteSDP, String currentLocalSDP) {

        // Any missing SDP, such as when there is no previous remote SDP yet, skips the comparison
        // and yields a plain set.
        if (newRemoteSDP == null || prevRemoteSDP == null || currentLocalSDP == null || currentRemoteSDP == null)
            return SDPAction.SDP_ACTION_SET;

        // A changed session id in the origin line means the remote side restarted the session
        if(isValueChanged(Pattern.compile("o=.+?\\s(.+?)\\s"),prevRemoteSDP,newRemoteSDP))
            return SDPAction.SDP_ACTION_RESET;

        return SDPAction.SDP_ACTION_SET;
    }

    /**
     * Each whole match must appear somewhere in the other text, not just its capture group. For
     * "o=- 123 2 IN IP4 ..." the match is "o=- 123 ", so a new SDP with "o=- 124 2 ..." returns
     * true.
     */
    private static boolean isValueChanged (Pattern regexPattern, String prevSDP, String newSDP) {
        if (prevSDP == null || newSDP == null) {
            return false;
        }

        Matcher originmatcher = regexPattern.matcher (prevSDP);

        while (originmatcher.find()) {
            String value = originmatcher.group();
            if(!newSDP.contains(value))
            {
                LogManager.log(LogLevel.INFO, "SDPActions", regexPattern.pattern() + " is changed, prev->new");
                return true;
            }
        }

        // The reverse pass catches matches that exist only in the new SDP.
        originmatcher = regexPattern.matcher (newSDP);

        while (originmatcher.find()) {
            String value = originmatcher.group();
            if(!prevSDP.contains(value))
            {
                LogManager.log(LogLevel.INFO, "SDPActions", regexPattern.pattern() + " is changed, new->prev");
                return true;
            }
        }

        return false;
    }

}
