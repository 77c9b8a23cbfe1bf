/*
 * Cuts SDP text into its session part, its first audio section and its first video section by the
 * positions of the "m=", "m=audio " and "m=video " markers. parseSDPStr does the cutting and
 * returns the lines split on "\n". The private parsers trim each line and read port, connection
 * address, direction, rtpmap entries, first ssrc and crypto key, then store the lines in the sdp
 * field. A media section runs to the other media marker or to the end of the text, so any other
 * m-section in that span is included in it.
 */
package com.welvovik.cpaas.mobile.core.webrtc.sdp;

import java.util.ArrayList;
import java.util.List;

public class SDPParser {

    private static String audioSplitter = "m=audio ";
    private static String videoSplitter = "m=video ";
    private static String sessionLevelSplitter = "m=";
    private static String ip4Splitter = "IP4";

    /**
     * The list always has three entries, in the order audio, video, session; the audio or video
     * entry is null when the SDP has no such section.
     */
    public static List<SDPLevel> getAllMediaLevels(String sdp) {
        List<SDPLevel> returnValue = new ArrayList <>();
        returnValue.add(parseSDPForAudioMediaLevel(sdp));
        returnValue.add(parseSDPForVideoMediaLevel(sdp));
        returnValue.add(parseSDPForSessionLevel(sdp));
        return returnValue;
    }

    public static SDPLevel getAudioMediaLevel(String sdp) {
        return parseSDPForAudioMediaLevel(sdp);
    }

    public static SDPLevel getVideoMediaLevel(String sdp) {
        return parseSDPForVideoMediaLevel(sdp);
    }

    public static SDPLevel getSessionLevel(String sdp) {
        return parseSDPForSessionLevel(sdp);
    }

    /**
     * Counts "m=" occurrences anywhere in the text. Removing each one shortens the text by two
     * characters, so three occurrences remove six characters and give 3.
     */
    public static int getNumberOfMLines(String sdp) {

        if(sdp == null)
            return 0;

        return (sdp.length() - sdp.replace("m=", "").length()) / 2;
    }

    private static SDPLevel parseSDPForSessionLevel(String sdp) {

        SDPLevel sessionLevel = new SDPLevel();
        sessionLevel.levelType = SDPLevel.SDPLevels.SESSION;

        String [] sessionLevelList = SDPParser.parseSDPStr(sdp, SDPLevel.SDPLevels.SESSION);

        for (String level: sessionLevelList) {
            // Trimming and dropping line-break characters lets the prefix and suffix tests ignore
            // the "\r" that each line keeps from the split.
            String line = level.trim().replace ("\r", "").replace ("\n", "");
            if (line.startsWith("o=")) {
                // The address is whatever follows the last "IP4": "o=- 1 2 IN IP4 X" gives " X"
                // with its leading space, since this branch does not trim. A line without "IP4" is
                // kept whole.
                String[] tempValue = line.split(ip4Splitter);
                if (tempValue.length > 0){
                    sessionLevel.ip = tempValue[tempValue.length - 1];
                }
            } else if (line.endsWith("sendonly") || line.endsWith("recvonly") || line.endsWith("sendrecv") || line.endsWith("inactive")) {
                // Any line ending in one of the four direction words counts, and is tested before
                // rtpmap lines. The value is the text after the last "=", so "a=sendrecv" gives
                // "sendrecv"; a later matching line overwrites an earlier one.
                String[] tempValue = line.split("=");
                if (tempValue.length > 0) {
                    sessionLevel.direction = tempValue[tempValue.length - 1];
                }
            } else if (line.startsWith("a=rtpmap:")) {
                if (sessionLevel.supportedCodecs == null) {
                    sessionLevel.supportedCodecs = new ArrayList<>();
                }
                // Stores the text after the last "=", so "a=rtpmap:111 opus/48000/2" adds "111
                // opus/48000/2".
                String[] tempValue = line.split("=");
                if (tempValue.length > 0) {
                    sessionLevel.supportedCodecs.add(tempValue[tempValue.length - 1]);
                }
            }
        }

        sessionLevel.sdp = "";

        for(String line : sessionLevelList) {
            // The lines are joined with the two characters backslash and n, not with a line break,
            // and each line keeps its "\r".
            sessionLevel.sdp += line + "\\n";
        }

        return sessionLevel;
    }

    private static SDPLevel parseSDPForAudioMediaLevel(String sdp) {

        SDPLevel audioLevel = new SDPLevel();
        audioLevel.levelType = SDPLevel.SDPLevels.AUDIO;

        String [] audioLevelList = SDPParser.parseSDPStr(sdp, SDPLevel.SDPLevels.AUDIO);

        // An empty SDP, or one with no "m=audio " section, gives null instead of an empty level.
        if (audioLevelList == null || audioLevelList.length == 0) {
            return null;
        }

        for (String level: audioLevelList) {
            String line = level.trim().replace ("\r","").replace ("\n", "");
            if (line.startsWith(audioSplitter)) {
                // The port is the second space-separated token, e.g. "9" from "m=audio 9
                // UDP/TLS/RTP/SAVPF 111".
                String[] tempArray = line.split(" ");
                if (tempArray.length > 1)
                    audioLevel.port = tempArray[1];
            } else if (line.startsWith("c=")) {
                // Takes the trimmed text after the last "IP4" of the c= line, e.g. "X" from "c=IN
                // IP4 X"; a later c= line in the section overwrites it.
                String[] tempValue = line.split(ip4Splitter);
                if (tempValue.length > 0){
                    audioLevel.ip = tempValue[tempValue.length - 1].trim();
                }
            } else if (line.endsWith("sendonly") || line.endsWith("recvonly") || line.endsWith("sendrecv") || line.endsWith("inactive")) {
                String[] tempValue = line.split("=");
                if (tempValue.length > 0) {
                    audioLevel.direction = tempValue[tempValue.length - 1].trim();
                }
            } else if (line.startsWith("a=rtpmap:")) {
                if (audioLevel.supportedCodecs == null) {
                    audioLevel.supportedCodecs = new ArrayList<>();
                }
                String[] tempValue = line.split("=");
                if (tempValue.length > 0) {
                    audioLevel.supportedCodecs.add(tempValue[tempValue.length - 1]);
                }
            } else if (line.startsWith("a=ssrc:") && audioLevel.ssrc.equals ("")) {
                // Only the first ssrc is kept: "a=ssrc:1234 cname:x" gives "1234", and the
                // empty-string test skips later ssrc lines.
                audioLevel.ssrc = line.split(" ")[0].split(":")[1];
            }
            else if (line.startsWith("a=crypto:1 ")) {
                // Only the crypto line tagged 1 is read. The key is all text after "inline:",
                // including any lifetime or key-index suffix, and a tag-1 line without "inline:"
                // throws.
                audioLevel.cryptoKey = line.split("inline:")[1].replaceAll("\r","");
            }
        }

        audioLevel.sdp = "";
        for(String line : audioLevelList) {
            audioLevel.sdp += line + "\\n";
        }

        return audioLevel;
    }

    private static SDPLevel parseSDPForVideoMediaLevel(String sdp) {

        SDPLevel videoLevel = new SDPLevel();
        videoLevel.levelType = SDPLevel.SDPLevels.VIDEO;

        String[] videoLevelList = SDPParser.parseSDPStr(sdp, SDPLevel.SDPLevels.VIDEO);

        if(videoLevelList == null || videoLevelList.length == 0) {
            return null;
        }

        // Same line rules as the audio parser, applied to the video section.
        for (String level: videoLevelList) {
            String line = level.trim().replace ("\r", "").replace ("\n", "");
            if (line.startsWith(videoSplitter)) {
                String[] tempArray = line.split(" ");
                if (tempArray.length > 1)
                    videoLevel.port = tempArray[1];
            } else if (line.startsWith("c=")) {
                String[] tempValue = line.split(ip4Splitter);
                if (tempValue.length > 0){
                    videoLevel.ip = tempValue[tempValue.length - 1].trim();
                }
            } else if (line.endsWith("sendonly") || line.endsWith("recvonly") || line.endsWith("sendrecv") || line.endsWith("inactive")) {
                String[] tempValue = line.split("=");
                if (tempValue.length > 0) {
                    videoLevel.direction = tempValue[tempValue.length - 1].trim();
                }
            } else if (line.startsWith("a=rtpmap:")) {
                if (videoLevel.supportedCodecs == null) {
                    videoLevel.supportedCodecs = new ArrayList<>();
                }
                String[] tempValue = line.split("=");
                if (tempValue.length > 0) {
                    videoLevel.supportedCodecs.add(tempValue[tempValue.length - 1]);
                }
            } else if (line.startsWith("a=ssrc:") && videoLevel.ssrc.equals ("")) {
                videoLevel.ssrc = line.split(" ")[0].split(":")[1];
            }
            else if (line.startsWith("a=crypto:1 ")) {
                videoLevel.cryptoKey = line.split("inline:")[1].replaceAll("\r","");
            }
        }

        videoLevel.sdp = "";
        for(String line : videoLevelList) {
            videoLevel.sdp += line + "\\n";
        }

        return videoLevel;
    }


    /**
     * Returns null for a null or empty SDP, or when the requested media marker is absent. Lines
     * keep their "\r", and split drops trailing empty pieces.
     */
    protected static String [] parseSDPStr (String sdp, SDPLevel.SDPLevels level) {

        if ((sdp == null) || (sdp.isEmpty())) {
            return null;
        }

        String tempString;

        if (level == SDPLevel.SDPLevels.SESSION) {
            if (sdp.indexOf(sessionLevelSplitter) >= 0) {
                // The session part is everything before the first "m=", or the whole SDP when
                // there is none.
                tempString = sdp.substring(0, sdp.indexOf(sessionLevelSplitter));
                return tempString.split("\\n");
            }
            return sdp.split("\\n");
        } else if (level == SDPLevel.SDPLevels.AUDIO) {
            if (sdp.indexOf(audioSplitter) >= 0) {
                // When video follows audio, the audio part stops at "m=video "; otherwise it runs
                // to the end of the text. The second indexOf is taken on the cut string, so it
                // ends the substring exactly at the video marker.
                if (sdp.indexOf(videoSplitter) > sdp.indexOf(audioSplitter)) {
                    tempString = sdp.substring(sdp.indexOf(audioSplitter));
                    tempString = tempString.substring(0, tempString.indexOf(videoSplitter));
                    return tempString.split("\\n");
                }

                tempString = sdp.substring(sdp.indexOf(audioSplitter));
                return tempString.split("\\n");
            }
        } else if (level == SDPLevel.SDPLevels.VIDEO) {
            if (sdp.indexOf(videoSplitter) >= 0) {
                // Mirror of the audio case: the video part stops at "m=audio " only when audio
                // comes later.
                if (sdp.indexOf(audioSplitter) > sdp.indexOf(videoSplitter)) {
                    tempString = sdp.substring(sdp.indexOf(videoSplitter));
                    tempString = tempString.substring(0, tempString.indexOf(audioSplitter));
                    return tempString.split("\\n");
                }

                tempString = sdp.substring(sdp.indexOf(videoSplitter));
                return tempString.split("\\n");
            }
        }

        return null;
    }

}
