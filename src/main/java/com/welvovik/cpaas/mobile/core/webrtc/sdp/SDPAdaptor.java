/*
 * Rewrites SDP text in two independent ways. checkCyrptoForVideoLevel copies the audio section's
 * first a=crypto line into the video section when the video section has none. setPreferredCodecs
 * splits the SDP on "m=" and, for each audio or video section, parses its rtpmap lines. It builds
 * a payload list ordered by the configured preferred codec set through createPreferred*CodecList
 * and then list*CodecNumbers. replaceCodecList then rewrites the m-line with that list and deletes
 * the attribute lines of dropped payloads. The preferred set is read from the Configuration
 * singleton on each call.
 */
package com.welvovik.cpaas.mobile.core.webrtc.sdp;

import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.webrtc.CodecSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDPAdaptor {
    private String TAG = "WebRTC.SDPAdaptor";

    /**
     * One parsed rtpmap entry: "a=rtpmap:111 opus/48000/2" gives number 111, name "opus" and
     * frequency 48000, with the channel count dropped.
     */
    private class CodecInfo {
        public String codecName;
        public Integer codecNumber;
        public Integer codecFrequency;

        public CodecInfo (String name, Integer number, Integer freq) {
            codecName = name;
            codecFrequency = freq;
            codecNumber = number;
        }
    }

    /**
     * Copies the audio level's crypto line into the video level when the video level has none.
     */
    public String checkCyrptoForVideoLevel(String origSdp) {
        String sdp = origSdp;
        // Null means the text has no "m=video " section, and the SDP is returned as is.
        String[] videoLevel = SDPParser.parseSDPStr(sdp, SDPLevel.SDPLevels.VIDEO);
        if(videoLevel == null || videoLevel.length == 0)
            return origSdp;

        ArrayList<String> videoLevelList = new ArrayList<String>(Arrays.asList(videoLevel));

        if(!checkLevelIncludesLine(videoLevelList, cryptoLineDefinition))
        {
            LogManager.log(LogLevel.WARNING, TAG, "SDP does not contain any " + cryptoLineDefinition + " line in video level");

            ArrayList<String> audioLevelList = new ArrayList<String>(Arrays.asList(SDPParser.parseSDPStr(sdp, SDPLevel.SDPLevels.AUDIO)));
            String cryptoLine = getLineFromLevel(audioLevelList, cryptoLineDefinition);
            if (cryptoLine != null) {
                ArrayList<String> convertedVideoLevelList = new ArrayList<String>(videoLevelList);
                convertedVideoLevelList.add(cryptoLine);
                // Joining the lines with "\n" rebuilds the section's text, since the lines were
                // split on "\n" and each keeps its "\r". The copied audio line keeps its "\r" too,
                // so it ends in "\r\n" like its neighbours. If the rebuilt text does not occur in
                // the SDP, replace leaves the SDP unchanged.
                sdp = sdp.replace(convertArrayListToString(videoLevelList), convertArrayListToString(convertedVideoLevelList));

                LogManager.log(LogLevel.INFO, TAG, cryptoLineDefinition + "  is added to video level of SDP");
                videoLevelList.add(cryptoLine);

            }else{
                LogManager.log(LogLevel.WARNING, TAG, cryptoLineDefinition + " can not be added to video level of SDP");
            }
        }

        return sdp;
    }

    /**
     * Returns true when any line starts with the given prefix. Because this is a prefix match,
     * "a=crypto" finds crypto lines with any tag.
     */
    private boolean checkLevelIncludesLine(ArrayList<String> levelList, String lineDefinition)
    {
        boolean includes = false;

        for (String line : levelList) {
            if(line.startsWith(lineDefinition))
            {
                includes = true;
                break;
            }
        }

        return includes;
    }

    /**
     * Returns the first line starting with the prefix, or null when none does.
     */
    private String getLineFromLevel(ArrayList<String> levelList, String lineDefinition){
        String line = null;

        for (String levelLine : levelList) {
            if(levelLine.startsWith(lineDefinition))
            {
                line = levelLine;
                break;
            }
        }

        return  line;
    }

    /**
     * Every line, the last included, is followed by "\n". This reverses SDPParser's split on "\n"
     * when the section's text ended with a newline.
     */
    private String convertArrayListToString(ArrayList<String> list)
    {
        StringBuilder sb = new StringBuilder();

        for (String line: list
             ) {
            sb.append(line);
            sb.append("\n");
        }

        return sb.toString();
    }

    private String cryptoLineDefinition = "a=crypto";

    /**
     * Splitting on "m=" puts the session part at index 0 and each media section, without its "m=",
     * after it. For example, "v=0...m=audio 9 ...m=video 9 ..." gives ["v=0...", "audio 9 ...",
     * "video 9 ..."]. Sections are rewritten in place and joined back with "m=", so the session
     * part and any section that is neither audio nor video pass through unchanged.
     */
    public String setPreferredCodecs(String SDP, String originSDP) {
        LogManager.log(LogLevel.INFO, TAG, "Setting preferred codecs");
        String[] levels = SDP.split("m=");
        String[] newSDP = new String[levels.length];

        CodecSet preferredCodecSet = Configuration.getInstance().getPreferredCodecSet();

        for(int i = 0 ; i < levels.length ; i++) {
            String level = levels[i];
            if(level.startsWith("audio")) {
                // An empty or absent preferred list leaves the section untouched rather than
                // emptying its payload list.
                if(preferredCodecSet.audioCodecs == null || preferredCodecSet.audioCodecs.length == 0) {
                    newSDP[i] = levels[i];
                    LogManager.log(LogLevel.INFO, TAG, "Audio preferred codec list is null. Audio codec list will not modified.");
                    continue;
                }
                String newList = createPreferredAudioCodecList(levels[i], originSDP);
                newSDP[i] = replaceCodecList(true, level,newList);
            } else if(level.startsWith("video")) {
                if(preferredCodecSet.videoCodecs == null || preferredCodecSet.videoCodecs.length == 0) {
                    newSDP[i] = levels[i];
                    LogManager.log(LogLevel.INFO, TAG, "Video preferred codec list is null. Video codec list will not modified.");
                    continue;
                }
                String newList = createPreferredVideoCodecList(levels[i], originSDP);
                newSDP[i] = replaceCodecList(false,level,newList);
            } else {
                newSDP[i] = levels[i];
            }
        }
        // Index 0 is the text before the first "m=" and gets no prefix; if the SDP starts with
        // "m=" it is the empty string.
        String joined = newSDP[0];
        for(int i = 1 ; i < newSDP.length ; i++) {
            joined = joined + "m=" + newSDP[i];
        }
        return  joined;
    }

    /**
     * Parses every rtpmap line of the section and sorts its payloads into two groups. Payloads
     * whose name matches a VideoCodecType are grouped by type in rtpmap order, so one type can
     * hold several payload numbers; the rest become supplementary. A line without a "/" and clock
     * rate, or with a non-numeric payload number, throws instead of being skipped.
     */
    private String createPreferredVideoCodecList(String videoMPart, String originSDP) {

        HashMap<CodecSet.VideoCodecType, ArrayList<CodecInfo>> codecMap = new HashMap<CodecSet.VideoCodecType, ArrayList<CodecInfo>>();
        ArrayList<CodecInfo> supplementaryCodecs = new ArrayList<CodecInfo>();

        Pattern codecPattern = Pattern.compile("a=rtpmap:.*");
        Matcher m = codecPattern.matcher(videoMPart);

        while (m.find()) {
            String str = m.group();
            // This is the text after the colon, e.g. "96 VP8/90000": the payload number comes
            // before the space, and the name and clock rate after it.
            String codecInfo = str.split(":")[1];
            CodecInfo codecInfoObj = new CodecInfo( codecInfo.split(" ")[1].split("/")[0],
                    Integer.parseInt(codecInfo.split(" ")[0]),
                    Integer.parseInt(codecInfo.split(" ")[1].split("/")[1]));
            CodecSet.VideoCodecType codec = getVideoTypeByName(codecInfoObj.codecName);
            if (codec == null) {
                // Codecs outside the preferred set are kept only if the originating SDP has them;
                // they are listed after the preferred ones
                if (originSDP == null || originSDP.contains(str.split(":")[1].split(" ")[1])) {
                    // The text searched for in originSDP is the name with its rate, e.g.
                    // "VP8/90000", matched anywhere in that SDP.
                    supplementaryCodecs.add (codecInfoObj);
                }
            } else {
                if (!codecMap.containsKey(codec)) {
                    codecMap.put(codec, new ArrayList<CodecInfo>());
                }
                codecMap.get(codec).add(codecInfoObj);
            }
        }
        return  listVideoCodecNumbers(videoMPart, codecMap, supplementaryCodecs);
    }

    /**
     * Audio counterpart of createPreferredVideoCodecList, with the same parsing, grouping and
     * originSDP filter. Only the video version passes the section text on, because its RTX and RED
     * lookups need it.
     */
    private String createPreferredAudioCodecList(String audioMPart, String originSDP) {

        HashMap<CodecSet.AudioCodecType, ArrayList<CodecInfo>> codecMap = new HashMap<CodecSet.AudioCodecType, ArrayList<CodecInfo>>();
        ArrayList<CodecInfo> supplementaryCodecs = new ArrayList<CodecInfo>();

        Pattern codecPattern = Pattern.compile("a=rtpmap:.*");
        Matcher m = codecPattern.matcher(audioMPart);

        while (m.find()) {
            String str = m.group();
            String codecInfo = str.split(":")[1];
            CodecInfo codecInfoObj = new CodecInfo( codecInfo.split(" ")[1].split("/")[0],
                    Integer.parseInt(codecInfo.split(" ")[0]),
                    Integer.parseInt(codecInfo.split(" ")[1].split("/")[1]));
            CodecSet.AudioCodecType codec = getAudioTypeByName(codecInfoObj.codecName);
            if (codec == null) {
                // Codecs outside the preferred set are kept only if the originating SDP has them;
                // they are listed after the preferred ones
                if (originSDP == null || originSDP.contains(str.split(":")[1].split(" ")[1])) {
                    supplementaryCodecs.add (codecInfoObj);
                }
            } else {
                if (!codecMap.containsKey(codec)) {
                    codecMap.put(codec, new ArrayList<CodecInfo>());
                }
                codecMap.get(codec).add(codecInfoObj);
            }
        }
        return  listAudioCodecNumbers(codecMap, supplementaryCodecs);
    }


    /**
     * Builds a space-separated payload list. It starts with each preferred type in the configured
     * order, with all of that type's payloads in rtpmap order. It then adds each supplementary
     * codec whose clock rate equals that of some listed preferred payload. With one preferred
     * payload at 111/48000, a supplementary 126/48000 is appended and one at 8000 is dropped,
     * giving "111 126 ". Every number is followed by a space, which replaceCodecList relies on.
     */
    private String listAudioCodecNumbers(HashMap<CodecSet.AudioCodecType, ArrayList<CodecInfo>> codecMap, ArrayList<CodecInfo>supplementaryCodecs) {
        StringBuilder codecList = new StringBuilder();
        ArrayList<Integer> supportedFrequencies = new ArrayList<> ();

        for (CodecSet.AudioCodecType codec: Configuration.getInstance().getPreferredCodecSet().audioCodecs
                ) {
            if(codecMap.containsKey(codec))
            {
                for (CodecInfo info: codecMap.get(codec)
                     ) {
                    codecList.append(info.codecNumber).append(" ");
                    supportedFrequencies.add(info.codecFrequency);
                }
            }

        }

        for (CodecInfo info:supplementaryCodecs) {

            if (supportedFrequencies.contains (info.codecFrequency)) {
                codecList.append(info.codecNumber).append(" ");
            }
        }


        return codecList.toString();
    }

    /**
     * Orders payloads as the audio list does. For each listed preferred payload, it also records
     * the RTX payloads tied to it by "a=fmtp:X apt=N" lines. Afterwards it appends the RED
     * payloads and the payloads whose fmtp line points at them.
     */
    private String listVideoCodecNumbers(String videoMPart, HashMap<CodecSet.VideoCodecType, ArrayList<CodecInfo>> codecMap, ArrayList<CodecInfo>supplementaryCodecs) {
        StringBuilder codecList = new StringBuilder();

        ArrayList<Integer> supportedFrequencies = new ArrayList<> ();
        ArrayList<Integer> supportedRTXCodecs = new ArrayList<> ();

        for (CodecSet.VideoCodecType codec: Configuration.getInstance().getPreferredCodecSet().videoCodecs
                ) {
            if(codecMap.containsKey(codec))
            {
                for (CodecInfo info: codecMap.get(codec)
                        ) {
                    codecList.append(info.codecNumber).append(" ");
                    supportedFrequencies.add(info.codecFrequency);

                    // Collect the RTX payload types that point to this codec
                    Pattern codecPattern = Pattern.compile("a=fmtp:(.+?) apt=" + info.codecNumber +"[\\r|\\r\\n]");
                    // The pattern needs a line-break character right after the number, so a line
                    // with apt=960 does not match payload 96; "a=fmtp:97 apt=96" records 97.
                    Matcher m = codecPattern.matcher(videoMPart);

                    while (m.find()) {

                        Integer rtxCodecNumber = Integer.parseInt (m.group(1));
                        supportedRTXCodecs.add(rtxCodecNumber);
                    }
                }
            }

        }

        for (CodecInfo info:supplementaryCodecs) {

            // An rtx entry is never admitted by clock rate alone. It, like any other supplementary
            // payload, gets in when its number was recorded as an RTX payload of a listed codec.
            if (!info.codecName.equals("rtx")) {
                if (supportedFrequencies.contains(info.codecFrequency)) {
                    codecList.append(info.codecNumber).append(" ");
                }
            }
            if (supportedRTXCodecs.contains(info.codecNumber)) {
                codecList.append(info.codecNumber).append(" ");
            }
        }

        // Add the RED payload types and the fmtp entries that point to them
        Pattern redRtpMapPattern = Pattern.compile("(?<=a=rtpmap:).*?(?=\\sred)");
        // Each payload named "red" in an rtpmap line is appended whether or not it is preferred,
        // e.g. 116 from "a=rtpmap:116 red/90000". It is followed by each X from "a=fmtp:X
        // apt=116".
        Matcher matcher = redRtpMapPattern.matcher(videoMPart);
        while(matcher.find()) {
            codecList.append(matcher.group(0)).append(" ");

            String redRtpMapValue = matcher.group(0);
            Pattern redFmtpPattern = Pattern.compile("(?<=a=fmtp:).*?(?=\\sapt="+redRtpMapValue+")");
            Matcher m = redFmtpPattern.matcher(videoMPart);
            while(m.find()) {
                codecList.append(m.group(0)).append(" ");
            }
        }

        return codecList.toString();
    }

    /**
     * Compares the part of each constant's name between the first and second underscore with the
     * rtpmap name, ignoring case. Null means no constant matches, which makes the codec
     * supplementary. Each constant name needs an underscore, or the lookup throws.
     */
    private CodecSet.AudioCodecType getAudioTypeByName(String codecName) {

        for (CodecSet.AudioCodecType codec : CodecSet.AudioCodecType.values()) {
            String supportedCodecName = codec.name().split("_")[1];
            if(supportedCodecName.equalsIgnoreCase(codecName)) {
                return codec;
            }
        }
        return  null;
    }

    /**
     * Video counterpart of getAudioTypeByName, with the same name rule.
     */
    private CodecSet.VideoCodecType getVideoTypeByName(String codecName) {

        for (CodecSet.VideoCodecType codec : CodecSet.VideoCodecType.values()) {
            String supportedCodecName = codec.name().split("_")[1];
            if(supportedCodecName.equalsIgnoreCase(codecName)) {
                return codec;
            }
        }
        return  null;
    }

    /**
     * First replaces the m-line's payload list. The pattern has no multiline flag, so it matches
     * only at the start of the section, which is the m-line without its "m=", and ".*" stops
     * before the line break. For example, "audio 9 UDP/TLS/RTP/SAVPF 111 0 8" with newList "111 "
     * becomes "audio 9 UDP/TLS/RTP/SAVPF 111 ", keeping the media, port and protocol tokens.
     */
    private String replaceCodecList(boolean isAudio, String level, String newList) {

        Pattern codecPattern = Pattern.compile(isAudio ? "^audio.*" : "^video.*");
        Matcher m = codecPattern.matcher(level);

        while (m.find()) {
            String str = m.group();
            String[] levelInfo = str.split(" ");
            level = level.replace(str, levelInfo[0] + " " + levelInfo[1] + " " + levelInfo[2] + " " + newList);
        }

        codecPattern = Pattern.compile("a=rtpmap:.*");
        // The matcher keeps scanning the text from before the removals, so every original rtpmap
        // line is visited even as level is reassigned.
        m = codecPattern.matcher(level);
        while (m.find()) {
            String str = m.group();
            String codecNumber = str.split(":")[1].split(" ")[0];
            // A payload stays when its number followed by a space occurs in newList, which is the
            // form the list builders produce.
            if(newList.contains(codecNumber + " ")) {
                continue;
            }

            // Collects the payload's rtpmap, fmtp and rtcp-fb lines. Only lines ending in "\r\n"
            // are removed, because the terminator is part of the replaced text.
            Pattern codecNumberPattern = Pattern.compile("(?m)^a=(?:rtpmap|fmtp|rtcp-fb):"+codecNumber+"\\s.*");
            Matcher line = codecNumberPattern.matcher(level);
            ArrayList <String> replaceLines = new ArrayList<>();
            while(line.find()) {
                replaceLines.add(line.group());
            }

            for (String replaceLine: replaceLines
                    ) {
                level = level.replace(replaceLine + "\r\n", "");
            }
        }
        return  level;
    }
}
