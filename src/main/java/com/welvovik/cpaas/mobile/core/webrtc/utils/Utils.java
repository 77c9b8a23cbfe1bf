/*
 * Static helpers that rewrite SDP text with regular expressions, plus a few pieces of WebRTC media
 * setup. Most SDP methods cut the text into per-media sections at "m=" boundaries, rewrite lines
 * such as crypto, connection address, direction, DTLS setup role, opus fmtp and ptime, RTP payload
 * numbers, H.264 profile-level-id and extmap, then join the sections back in order. Many results
 * depend on the Configuration singleton at call time, chiefly whether DTLS or SRTP is in use.
 * Camera orientation keeps its state in two static fields shared by setCameraOrientation,
 * setManualCameraOrientation and getOrientation. The rest builds MediaConstraints objects and a
 * JavaAudioDeviceModule whose error callbacks only log.
 */
package com.welvovik.cpaas.mobile.core.webrtc.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.welvovik.cpaas.mobile.core.webrtc.DTLSRole;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPLevel;
import com.welvovik.cpaas.mobile.core.webrtc.sdp.SDPParser;
import com.welvovik.cpaas.mobile.utilities.CodecToReplace;
import com.welvovik.cpaas.mobile.utilities.Configuration;
import com.welvovik.cpaas.mobile.utilities.Globals;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.webrtc.AudioCodecConfiguration;
import com.welvovik.cpaas.mobile.utilities.webrtc.OrientationMode;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.MediaConstraints;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class Utils {
	
	/**
	 * Used both as the replacement in modifyProfileLevelIdIfNeeded and as the comparison value in
	 * checkDefaultProfileLevelIdOfWebRTCIsUpdated, so changing it changes both.
	 */
	private static final String PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC = "42E01F";
	
    /**
     * Does nothing when the condition holds; otherwise logs msg at ERROR under TAG and throws an
     * unchecked RuntimeException with the same message, so callers need no throws clause.
     */
    public static void abortUnless(boolean condition, String msg, String TAG) {
        if (!condition) {
        	LogManager.log(LogLevel.ERROR, TAG, msg);
        	throw new RuntimeException(msg);
        }
    }
    
    /**
     * Plain substring test over the whole text, so any occurrence of "m=video" counts; a null
     * argument throws NullPointerException.
     */
    public static boolean sdpContainsVideoMline(String sdpStr) {
    	return sdpStr.contains("m=video");
    }
    
    /**
     * Null, empty or video-less SDP is returned as given; only an SDP with a video m-line is
     * rewritten.
     */
    public static String modifySDPToRemoveVideoTrack(String originalSDP)
    {
    	if(null != originalSDP && originalSDP.length() > 0) {
	    	if(sdpContainsVideoMline(originalSDP)) {
		    	// Removes every a=ssrc line in the whole SDP, audio sections included, and only
		    	// lines ending in CRLF, because the pattern requires "\r\n".
		    	String returnSDP = originalSDP.replaceAll("a=ssrc.*\r\n", "");
		    	// Every direction attribute in the SDP becomes inactive, not just the video one;
		    	// for example "a=sendrecv" in the audio section also turns into "a=inactive".
		    	returnSDP =
		    	returnSDP.replaceAll("sendrecv", "inactive").replaceAll("sendonly", "inactive").replaceAll("recvonly", "inactive");
		    	return returnSDP;
	    	} else {
	    		return originalSDP;
	    	}
    	} else {
    		return originalSDP;
    	}
    }
    
    public static String removeCryptoZeroLines(String originalSDP)
    {
    	// Drops each CRLF-terminated crypto line whose tag starts with 0; lines with other tags
    	// stay.
    	String returnSDP = originalSDP.replaceAll("a=crypto:0.*\r\n", "");
    	return returnSDP;
    }
    
    public static String replaceCryptoZeroLinesWithCryptoOne(String originalSDP)
    {
    	// Only the tag text is renamed, so a line "a=crypto:0 AES_CM..." becomes "a=crypto:1
    	// AES_CM..." with the rest untouched.
    	return originalSDP.replaceAll("a=crypto:0", "a=crypto:1");
    }
    
    public static String removeCryptoLinesIfDTLSEnabled(String originalSDP) {
    	String returnSDP = originalSDP;
    	// Under DTLS, every CRLF-terminated crypto line is removed; under SRTP the input is
    	// returned unchanged.
    	if(Configuration.getInstance().isDTLS()) {
    		returnSDP = originalSDP.replaceAll("a=crypto:.*\r\n", "");
    	}
    	return returnSDP;
    }
    
    public static String changeZeroIPValues(String originalSDP)
    {
    	// Only IPv4 connection lines carrying the all-zero address are rewritten to loopback; IPv6
    	// "c=IN IP6" lines are not matched.
    	String returnSDP =
    	originalSDP.replaceAll("c=IN IP4 0.0.0.0\r\n", "c=IN IP4 127.0.0.1\r\n");
    	return returnSDP;
    }
    
    public static String changeIPValuesToZeroForHold(String originalSDP)
    {
    	String returnSDP =
    	originalSDP.replaceAll("c=IN IP4 .*\r\n", "c=IN IP4 0.0.0.0\r\n");
    	return returnSDP;
    }
	
	public static String modifyAudioCodecParameters(String sdpStr) {
		// When no audio codec configuration is set, the SDP passes through untouched.
		AudioCodecConfiguration audioCodecConfiguration = Configuration
				.getInstance().getAudioCodecConfiguration();
		if (audioCodecConfiguration == null) {
			return sdpStr;
		}
		// Lookbehind and lookahead capture only the payload number between "rtpmap:" and " opus",
		// case-insensitive; for "a=rtpmap:111 opus/48000/2" the group is "111".
		Pattern p = Pattern.compile("(?<=rtpmap:).*?(?=\\sopus)", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(sdpStr);
		// The matcher keeps reading the string it was created on, so reassigning sdpStr inside the
		// loop does not disturb the search.
		while (m.find()) {
			String opusRtpPayloadNumber = m.group(0);
			// Replaces the text after "a=fmtp:<opus number> " up to the line end with the
			// configured fmtp text; the prefix is kept by the lookbehind and the line break is
			// kept because "." does not match line terminators. With no fmtp line for that number,
			// nothing is added.
			sdpStr = sdpStr.replaceAll("(?<=fmtp:" + opusRtpPayloadNumber
					+ "\\s).*", audioCodecConfiguration.getOpusFmtpLine());
		}
		// A ptime of -1 means the fmtp rewrite is all that happens.
		if (audioCodecConfiguration.getPtime() == -1) {
			return sdpStr;
		}
		// Existing maxptime lines, CRLF or LF terminated, are removed before one is appended, so
		// the SDP does not end up with two; existing ptime lines are not removed.
		sdpStr = sdpStr.replaceAll("a=maxptime:.*(\r\n|\n)", "");
		Matcher m_audio_line = Pattern.compile(
				"m=audio[\\S\\s]*?((?=m=)|\\s$)").matcher(sdpStr);
		String newSDP = sdpStr;
		while (m_audio_line.find()) {
			String m_audio_line_string = m_audio_line.group(0);
			// Appends after the matched audio text; with ptime 20 the added text is
			// "a=ptime:20\r\na=maxptime:120\r\n". The replacement is computed from sdpStr on each
			// pass.
			newSDP = sdpStr
					.replace(
							m_audio_line_string,
							m_audio_line_string
									+ "a=ptime:"
									+ String.valueOf(audioCodecConfiguration
											.getPtime()) + "\r\n"
									+ "a=maxptime:" + String.valueOf(120)
									+ "\r\n");
		}
		return newSDP;
	}
    
    public static String modifySetupLineIfNeeded(String sdp)
    {
    	// Setup lines only matter for DTLS-SRTP, so plain SRTP returns early.
    	if(!Configuration.getInstance().isDTLS()) {
    		return sdp; //no-op if endpoint is SRTP
    	}
        String audioSetupValueRegEx = "(?<=a=setup:)(.*)";
        String audioSetupLine = null; 
    	// Index 0 is the session part before the first audio or video m-line; other m-line types
    	// stay attached to the preceding section.
    	String[] sdpArray = sdp.split("(?=m=video)|(?=m=audio)");
    	String modifiedSdp = "";
    	for(int i=0; i<sdpArray.length; i++)
    	{
    		// The session part is copied as is; only media sections are inspected.
    		if(i > 0)
    		{
    			Pattern p = Pattern.compile(audioSetupValueRegEx);
    			Matcher m = p.matcher(sdpArray[i]);
    			// The first a=setup value in the section decides; the captured value ends before
    			// the line terminator.
    			if(m.find())
    			{
    				// An audio section records its value for the video sections after it; video
    				// sections appearing before any audio section keep their own value.
    				if(sdpArray[i].contains("m=audio"))
    				{
    					audioSetupLine = m.group(0);
    				}
    				else
    				{
    					// A later video section is forced to match the audio role, e.g. audio
    					// "actpass" with video "active" leaves video as "actpass".
    					if(audioSetupLine != null && !audioSetupLine.equals(m.group(0)))
    					{
	        				// replaceAll rewrites every a=setup value in this section, not only
	        				// the first.
	        				sdpArray[i] = sdpArray[i].replaceAll("(?<=a=setup:)(.*)", audioSetupLine);
    					}
    				}
    			}
    		}
    		modifiedSdp = modifiedSdp + sdpArray[i];
    	}
    	return modifiedSdp;
    }
    
    public static String modifySetupLineWithRole(String sdp, DTLSRole role)
    {
    	// Nothing changes under SRTP or without a role; otherwise every media section's setup
    	// value is overwritten.
    	if(!Configuration.getInstance().isDTLS() || (null == role)) {
    		return sdp; //no-op if endpoint is SRTP or if role is null
    	}
        String setupValueRegEx = "(?<=a=setup:)(.*)";
    	String[] sdpArray = sdp.split("(?=m=video)|(?=m=audio)");
    	// The session part is copied without change, since the loop starts at the first media
    	// section.
    	String modifiedSdp = sdpArray[0];
    	for(int i=1; i<sdpArray.length; i++)
    	{
			Pattern p = Pattern.compile(setupValueRegEx);
			Matcher m = p.matcher(sdpArray[i]);
			if(m.find())
			{
				// Writes the role's toString() text into every a=setup line of the section;
				// sections without a setup line are kept unchanged.
				sdpArray[i] = sdpArray[i].replaceAll("(?<=a=setup:)(.*)", role.toString());
			}
    		modifiedSdp = modifiedSdp + sdpArray[i];
    	}
    	return modifiedSdp;
    }
    
    public static boolean detectRoleConflict(String remoteSDP, DTLSRole localRole) {
    	// Roles ACTPASS and HOLDCONN cannot conflict, and SRTP or a null role means no DTLS
    	// negotiation to check.
    	if(!Configuration.getInstance().isDTLS() || (null == localRole) || DTLSRole.ACTPASS.equals(localRole) || DTLSRole.HOLDCONN.equals(localRole)) {
    		return false; 
    	}
        String setupValueRegEx = "(?<=a=setup:)(.*)";
        String setupLineRole = null; 
    	String[] sdpArray = remoteSDP.split("(?=m=video)|(?=m=audio)");
    	// Checks only the first a=setup value of each media section and reports a conflict as soon
    	// as one equals the local role's text, e.g. remote "active" while local is ACTIVE.
    	for(int i=1; i<sdpArray.length; i++)
    	{
			Pattern p = Pattern.compile(setupValueRegEx);
			Matcher m = p.matcher(sdpArray[i]);
			if(m.find())
			{
				if(localRole.toString().equals(m.group(0))) return true;
			}
    	}
    	return false; //no conflict found
    }
    
    public static DTLSRole inferRoleFromSDP(String sdp, boolean isLocalSDP){
    	// Returns null under SRTP because no DTLS role applies.
    	if(!Configuration.getInstance().isDTLS()) {
    		return null; //no-op if endpoint is SRTP
    	}
    	
        String setupValueRegEx = "(?<=a=setup:)(.*)";
        String setupLineRole = null; 
    	String[] sdpArray = sdp.split("(?=m=video)|(?=m=audio)");
    	// Sections are scanned in order and the first setup line with ACTIVE or PASSIVE decides
    	// the result.
    	for(int i=1; i<sdpArray.length; i++)
    	{
			Pattern p = Pattern.compile(setupValueRegEx);
			Matcher m = p.matcher(sdpArray[i]);
			if(m.find())
			{
				DTLSRole role = DTLSRole.fromString(m.group(0));
				// An unrecognised setup value ends the search with null instead of trying later
				// sections.
				if(null == role) return null;
				// A local SDP states our own role directly, so it is returned as parsed, whatever
				// role it is.
				if(isLocalSDP) return role;
				else {
					// A remote role is mirrored: remote ACTIVE means we are PASSIVE and the
					// reverse. Any other remote role falls through the switch and the loop moves
					// on, so remote audio "actpass" with video "active" yields PASSIVE; if none
					// qualifies, null is returned.
					switch(role) {
						case ACTIVE:
							return DTLSRole.PASSIVE;
						case PASSIVE:
							return DTLSRole.ACTIVE;
					}
				}
			}
    	}
    	return null;
    }
    
    public static String add3gppVideoOrientationLineToSdp(String remoteSdp)
    {
    	// SDP without video needs no orientation extension.
    	if(!remoteSdp.contains("m=video")) return remoteSdp;
    	String sdpStr = "";
    	String[] remoteSDPArray = remoteSdp.split("(?=m=video)|(?=m=audio)");
    	for(int i=0; i<remoteSDPArray.length; i++)
    	{
    		// A section that already advertises the orientation extension is copied unchanged, so
    		// calling this twice adds the line only once.
    		if(!remoteSDPArray[i].contains("urn:3gpp:video-orientation"))
    		{
        		if(remoteSDPArray[i].contains("m=video"))
        		{
        			Pattern p = Pattern.compile("(?<=extmap:)\\d+");
        			Matcher m = p.matcher(remoteSDPArray[i]);
        			int extMapNumber = 0;
        			// Finds the highest extmap id in the video section, starting from 0; ids 2, 3
        			// and 13 give 13.
        			while(m.find())
        			{
        				int currentMapNumber = Integer.parseInt(m.group(0));
        				extMapNumber = currentMapNumber > extMapNumber ? currentMapNumber : extMapNumber;
        			}
        			// Locates the line carrying that highest id so the new line can go directly
        			// after it.
        			Matcher lm = Pattern.compile("(a=extmap:"+ String.valueOf(extMapNumber) + ").*(\r\n|\n)").matcher(remoteSDPArray[i]);
        			if(lm.find())
        			{
        				String lastExtMapLine = lm.group(0);
        				// Inserts a new extmap line with the next id, e.g. "a=extmap:14
        				// urn:3gpp:video-orientation" after the line with id 13.
        				remoteSDPArray[i] = 
        				remoteSDPArray[i].replaceAll(lastExtMapLine, 
        						lastExtMapLine + "a=extmap:" + String.valueOf(++extMapNumber) + " urn:3gpp:video-orientation" + "\r\n");
        			
        			}
        			else
        			{
        				// With no extmap lines at all, the extension is appended at the end of the
        				// section with id 1.
        				remoteSDPArray[i] = remoteSDPArray[i] + "a=extmap:" + String.valueOf(++extMapNumber) + " urn:3gpp:video-orientation" + "\r\n";
        			}
        		}
    		}
    		sdpStr = sdpStr + remoteSDPArray[i];
    	}
    	return sdpStr;
    }

    /**
     * Modifies sdp payload numbers
     * @param originalSDP - SDP that needs to be modified
     * @param codecsToReplace - List of CodecToReplace that contain needed parameters to replace
     * @return modified SDP, or originalSDP if there is nothing to replace
     */
    public static String modifyCodecToReplace(String originalSDP, List<CodecToReplace> codecsToReplace) {
        // Null SDP, null list or empty list means nothing to swap, so the input comes back as is.
        if (originalSDP == null || codecsToReplace == null || codecsToReplace.size() == 0) {
            return originalSDP;
        }
        StringBuilder resultSDP = new StringBuilder();
        // The lookahead split keeps "m=" at the start of each part, so appending the parts in
        // order rebuilds the SDP.
        String[] localSDPArray = originalSDP.split("(?=m=)");
        for (int i = 0; i < localSDPArray.length; i++) {
            // Only audio and video sections are rewritten; the session part and other media types
            // are copied unchanged.
            if (localSDPArray[i].startsWith("m=audio") || localSDPArray[i].startsWith("m=video")) {
                localSDPArray[i] = modifyCodecPayloadNumberSDPForMediaLine(localSDPArray[i].startsWith("m=audio"), localSDPArray[i], codecsToReplace);
            }
        }
        for(String column : localSDPArray)
        {
            resultSDP.append(column);
        }
        return resultSDP.toString();
    }

    public static String modifyCodecPayloadNumberSDPForMediaLine(boolean isAudio, String mediaLine, List<CodecToReplace> codecsToReplace) {
        // Maps each rtpmap definition text, e.g. "VP8/90000", to its payload number in this
        // section; when two numbers share a definition the later one wins.
        Map<String, String> incomingHashMap = new HashMap<>();
        List<CodecToReplace> newCodecToReplaceList = new ArrayList<CodecToReplace>();
        List<CodecToReplace> newCodecToReplaceForCustomPropertiesList =  new ArrayList<CodecToReplace>();
        newCodecToReplaceList.addAll(codecsToReplace);
        String mediaLineType = isAudio ? "m=audio.*(?:\r|\n)" : "m=video.*(?:\r|\n)";
        // Renamed numbers get this marker in front, so later passes whose patterns look for
        // "a=rtpmap:96 " cannot match a line already renamed to "TemporaryString96 "; the marker
        // is stripped only at the end.
        final String tempDelimeter = "TemporaryString";
        List<String> modifyLineTypes = new ArrayList<String>();
        modifyLineTypes.add("a=rtpmap:");
        modifyLineTypes.add("a=fmtp:");
        modifyLineTypes.add("a=rtcp-fb:");

        // Patterns of sdp parts
        Pattern rtpMapPattern = Pattern.compile("a=rtpmap:(\\d+) (.+)(?:\r|\n)");
        Matcher rtpMapIncomingMatcher = rtpMapPattern.matcher(mediaLine);
        Pattern mLinePattern = Pattern.compile(mediaLineType);
        Matcher mLineIncomingMatcher = mLinePattern.matcher(mediaLine);
        String modifiedMediaLine = mediaLine;

        String modifiedIncomingMediaLine;

        while (rtpMapIncomingMatcher.find()) {
            incomingHashMap.put(rtpMapIncomingMatcher.group(2), rtpMapIncomingMatcher.group(1));
        }
        // Without an m-line of the expected type, the section is returned unchanged.
        if (mLineIncomingMatcher.find()) {
            modifiedIncomingMediaLine = mLineIncomingMatcher.group(0);
            
            for (CodecToReplace codec: codecsToReplace) {
            	// Codecs with custom properties are moved to their own list and handled by
            	// replaceToCustomProperties after the plain swaps.
            	if(codec.getCustomProperties() != null
            			&& !codec.getCustomProperties().isEmpty()) {
            		newCodecToReplaceForCustomPropertiesList.add(codec);
            		newCodecToReplaceList.remove(codec);
            	} 
                // Finds the definition now sitting at the codec's wanted payload number; that
                // definition has to move out of the way.
                Matcher m = Pattern.compile("(?<=a=rtpmap:"+codec.getPayloadNumber()+"\\s).*?(?:\r\n)").matcher(mediaLine);
        			while (m.find()) {
	                 	String newDefinition = m.group(0);
	                 	
	                 	// Finds the number the wanted codec uses now, which the displaced
	                 	// definition takes over. Example: with 96 VP8 and 100 H264, asking for
	                 	// H264 at 96 adds "VP8/90000 -> 100", turning the request into a swap.
	                 	Matcher matcher = Pattern.compile("(?<=a=rtpmap:).*?(?=\\s"+codec.getCodecDefinition()+")").matcher(mediaLine);
    	                
    	                while (matcher.find()) {
		                 	String newPayloadNumber = matcher.group(0);
		                 	newDefinition = newDefinition.replace("\r\n", "");
		                 	// Properties come from the fmtp line of the wanted number; if there
		                 	// are any, the swap entry goes through the custom-property path so it
		                 	// keeps matching that variant.
		                 	Map<String, String> customProperties = getCustomProperties(codec.getPayloadNumber(), modifiedMediaLine);
		
		                 	try {
			                 	if (customProperties.isEmpty()) {
			                 		newCodecToReplaceList.add(CodecToReplace.create(newDefinition, newPayloadNumber));
			                 	} else {
			                 		newCodecToReplaceForCustomPropertiesList.add(CodecToReplace.create(newDefinition, newPayloadNumber, customProperties));
			                 	}
		                 	} catch (MobileException e) {
		                 		// A failed create only logs a warning; that swap is skipped and
		                 		// the rest still runs.
		                 		LogManager.log(LogLevel.WARNING, "CodecToReplace", "Swap codec payload number failed: ", e);
		                 	}
    	                }
            		}
            }

            for (CodecToReplace codec : newCodecToReplaceList) {
                String codecDefinition = codec.getCodecDefinition();
                // Skips entries missing a number or definition and entries whose codec already has
                // the wanted number.
                if (codec.getPayloadNumber() != null && codec.getCodecDefinition() != null
                        && !codec.getPayloadNumber().equals(incomingHashMap.get(codecDefinition))) {
                    for (String modifyLineType : modifyLineTypes) {
                        // Renames the codec's rtpmap, fmtp and rtcp-fb lines from its current
                        // number to marker plus the wanted number; the trailing space keeps
                        // "a=rtpmap:96 " from matching "a=rtpmap:960".
                        modifiedMediaLine = modifiedMediaLine.replaceAll(modifyLineType + incomingHashMap.get(codecDefinition) + "\\s", modifyLineType
                                + tempDelimeter + codec.getPayloadNumber() + " ");
                    }
                    // The payload list on the m-line is renamed the same way so the m-line and the
                    // attribute lines stay consistent.
                    modifiedIncomingMediaLine = modifiedIncomingMediaLine.replace(" " + incomingHashMap.get(codecDefinition), " " + tempDelimeter + codec.getPayloadNumber());
                    modifiedMediaLine = modifiedMediaLine.replaceAll(mediaLineType, modifiedIncomingMediaLine);
                }
            }
            
            for (CodecToReplace codec : newCodecToReplaceForCustomPropertiesList) {
            	modifiedMediaLine = replaceToCustomProperties(isAudio, modifiedMediaLine, codec);
            }
            
            if (!isAudio) {//replace for rtx anyway, if needed
                //swap apt for rtx and red, if same element from array has been changed
            	ArrayList<String> keyCodecDefinitionList = new ArrayList<String>(incomingHashMap.keySet());
            	ArrayList<String> valuePayloadNumberList = new ArrayList<String>(incomingHashMap.values());
            	
            	for (CodecToReplace codec : newCodecToReplaceList) {
	            	for (int i = 0; i < incomingHashMap.size(); i++) {
		            	 if (keyCodecDefinitionList.get(i).equals(codec.getCodecDefinition())) {
		            		 // Finds RTX or RED fmtp lines in the unmodified section whose apt
		            		 // points at a codec's old number, e.g. "a=fmtp:97 apt=100".
		            		 Pattern rtxPattern = Pattern.compile("(?<=a=fmtp:).*?(?=\\sapt="+valuePayloadNumberList.get(i)+")");
		                     Matcher matcher = rtxPattern.matcher(mediaLine);
		                     while (matcher.find()) {
		                         String redRtpMapValue = matcher.group(0);
		                         // Points apt at the codec's new number, so with H264 moved from
		                         // 100 to 96 the line becomes "a=fmtp:97 apt=96".
		                         modifiedMediaLine = modifiedMediaLine.replace("a=fmtp:"+  redRtpMapValue + " apt=" + valuePayloadNumberList.get(i),
		                                 "a=fmtp:"+ redRtpMapValue + " apt=" + codec.getPayloadNumber());
		                     }
		            	 }
	            	}
            	}
            }
            // Removing the marker leaves plain numbers once all renames are done.
            return modifiedMediaLine.replaceAll(tempDelimeter, "");
        }
        return mediaLine;
    }
    
    /**
     * Parses the first fmtp line for the number into key/value pairs, e.g. "a=fmtp:96
     * level-asymmetry-allowed=1;packetization-mode=1" gives two entries; returns an empty map when
     * there is no such line.
     */
    private static Map<String, String> getCustomProperties(String payloadNumber, String sdp) {
    	Map<String, String> customProperties = new HashMap<String, String>();
    	Pattern fmtpMapMatcherPattern = Pattern.compile("(a=fmtp:" + payloadNumber + ").*");
		Matcher fmtpMapMatcher = fmtpMapMatcherPattern.matcher(sdp);
		if (fmtpMapMatcher.find()) {
			 String fmtpLine = fmtpMapMatcher.group(0);
			 fmtpLine = fmtpLine.replace("\r\n", "");
     		 // Splits on semicolons and spaces; the "a=fmtp:96" token is skipped and only tokens
     		 // with exactly one "=" are kept.
     		 String[] fmtpParameters = fmtpLine.split("(;)|( )");

     		 for (String fmtpParameter : fmtpParameters) {
     			 if (!fmtpParameter.contains("fmtp")) {
     				 String[] customParameters = fmtpParameter.split("=");
     				 if (customParameters.length == 2) {
     					 customProperties.put(customParameters[0], customParameters[1]);
     				 }
     			 }
     		 }
		}
		
		return customProperties;
    }
    
    /**
     * Returns the payload number of the first variant of the codec whose fmtp properties include
     * all of the codec's custom properties with equal values, or null if none does; extra
     * properties in the SDP do not prevent a match.
     */
    private static String compareCodecToReplaceProperties(CodecToReplace codec, String mediaLine) {
    	Map<String, String> customPropertiesWithinTheSDP = new HashMap<String, String>();
    	Map<String, String> origCustomProperties = codec.getCustomProperties();
        String fmtpLine = "";
        
    	// Each match is the payload number of an rtpmap line carrying the codec's definition, so
    	// several H264 variants are tried in order.
    	Matcher matcher = Pattern.compile("(?<=a=rtpmap:).*?(?=\\s" + codec.getCodecDefinition() + ")").matcher(mediaLine);
        
        while (matcher.find()) {
         	String newPayloadNumber = matcher.group(0);
         	
            Pattern fmtpMapMatcherPattern = Pattern.compile("(a=fmtp:" + newPayloadNumber + ").*");
		    Matcher fmtpMapMatcher = fmtpMapMatcherPattern.matcher(mediaLine);
		    if (fmtpMapMatcher.find()) {
		    	 fmtpLine = fmtpMapMatcher.group(0);
		    	 fmtpLine = fmtpLine.replace("\r\n", "");
	     		 String[] fmtpParameters = fmtpLine.split("(;)|( )");
	     		 
	     		 for (String fmtpParameter : fmtpParameters) {
	     			 if (!fmtpParameter.contains("fmtp")) {
	     				 String[] customParameters = fmtpParameter.split("=");
	     				 if (customParameters.length == 2) {
	     					// Entries collect across iterations because the map is declared
	     					// outside the loop; a later variant overwrites the values of keys it
	     					// repeats.
	     					customPropertiesWithinTheSDP.put(customParameters[0], customParameters[1]);
	     				 }
	     			 }
	     		 }
	         }
	        
	        Map<String, String> similarCustomProperties = new HashMap<String, String>();
	        Iterator<Entry<String, String>> iter = origCustomProperties.entrySet().iterator();
	        while (iter.hasNext()) {
	        	Entry<String, String> originalPropertiesEntrySet = iter.next();
	        	for (Map.Entry<String, String> customEntry : customPropertiesWithinTheSDP.entrySet()) {
	        		if (originalPropertiesEntrySet.getKey() != null
	        				&& originalPropertiesEntrySet.getValue() != null
	        				&& originalPropertiesEntrySet.getKey().equals(customEntry.getKey())
	        				&& originalPropertiesEntrySet.getValue().equals(customEntry.getValue())) {
	        			similarCustomProperties.put(customEntry.getKey(), customEntry.getValue());
	        		}
	        	}
	        }
	        
	        // Example: wanted {packetization-mode=1}; variant 100 with packetization-mode=0 fails,
	        // variant 102 with packetization-mode=1 matches and "102" is returned.
	        if (similarCustomProperties.equals(origCustomProperties)) {
	        	Pattern fmtpLinePattern = Pattern.compile("(?<=a=fmtp:).*?(?=\\s)");
		        Matcher fmtpLineMatcher = fmtpLinePattern.matcher(fmtpLine);
		        if (fmtpLineMatcher.find()) {
		        	String payloadNumberToChange = fmtpLineMatcher.group();
		        	return payloadNumberToChange;
		        }
	        }
        }
        
        return null;
    }
    
    /**
     * Moves the SDP variant whose fmtp matches the codec's custom properties to the codec's
     * payload number and updates apt references to it.
     */
    public static String replaceToCustomProperties(boolean isAudio, String modifiedMediaLine, CodecToReplace codecToReplaceForCustomProperties) {

    	Map<String, String> customProperties = codecToReplaceForCustomProperties.getCustomProperties();
    	String codecDefinition = codecToReplaceForCustomProperties.getCodecDefinition();
    	String payloadNumber = codecToReplaceForCustomProperties.getPayloadNumber();

    	ArrayList<String> keyCustomProperties = new ArrayList<String>(customProperties.keySet());
    	ArrayList<String> valueCustomProperties = new ArrayList<String>(customProperties.values());
    	
    	final String tempDelimeter = "TemporaryString";
    	
    	// Only codecs with at least one custom property are processed. With none, the
    	// media section is returned unchanged.
    	if (keyCustomProperties.size() > 0 && valueCustomProperties.size() > 0) {
	    	// Null means no variant matches the properties, so nothing is renamed.
	    	String payloadNumberToChange = compareCodecToReplaceProperties(codecToReplaceForCustomProperties, modifiedMediaLine);
	    	if (payloadNumberToChange == null) {
	    		return modifiedMediaLine;
	    	}
	    	
	    	String mediaLineType = isAudio ? "m=audio.*(?:\r|\n)" : "m=video.*(?:\r|\n)";
	    	List<String> modifyLineTypes = new ArrayList<String>();
	        modifyLineTypes.add("a=rtpmap:");
	        modifyLineTypes.add("a=fmtp:");
	        modifyLineTypes.add("a=rtcp-fb:");
	        Pattern mLinePattern = Pattern.compile(mediaLineType);
	        Matcher mLineIncomingMatcher = mLinePattern.matcher(modifiedMediaLine);
	        String modifiedIncomingMediaLine;
	        
			if (mLineIncomingMatcher.find()) {
				modifiedIncomingMediaLine = mLineIncomingMatcher.group(0);
				// Renaming is needed only when the matching variant does not already have the
				// wanted number.
				if (payloadNumber != null && codecDefinition != null && !codecToReplaceForCustomProperties.getPayloadNumber().equals(payloadNumberToChange)) {
	                for (String modifyLineType : modifyLineTypes) {
	                    // Same marker scheme as the caller: lines are renamed to the marker plus
	                    // the new number and the marker is left in place;
	                    // modifyCodecPayloadNumberSDPForMediaLine strips it after all codecs are
	                    // processed.
	                    modifiedMediaLine = modifiedMediaLine.replaceAll(modifyLineType + payloadNumberToChange + "\\s", modifyLineType
	                            + tempDelimeter + codecToReplaceForCustomProperties.getPayloadNumber() + " ");
	                }
	                modifiedIncomingMediaLine = modifiedIncomingMediaLine.replace(" " + payloadNumberToChange, " " + tempDelimeter + payloadNumber);
	                modifiedMediaLine = modifiedMediaLine.replaceAll(mediaLineType, modifiedIncomingMediaLine);
				}
				
				// RTX or RED lines whose apt pointed at the variant's old number are pointed at
				// the new one, e.g. "apt=102" becomes "apt=96".
				Pattern rtxPattern = Pattern.compile("(?<=a=fmtp:).*?(?=\\sapt=" + payloadNumberToChange + ")");
		        Matcher matcher = rtxPattern.matcher(modifiedMediaLine);
		        while (matcher.find()) {
		            String redRtpMapValue = matcher.group(0);
		            modifiedMediaLine = modifiedMediaLine.replace("a=fmtp:"+  redRtpMapValue + " apt=" + payloadNumberToChange,
		                    "a=fmtp:"+ redRtpMapValue + " apt=" + payloadNumber);
		        }
			} else {
				return modifiedMediaLine;
			}
    	}
    	
    	return modifiedMediaLine;
    }
    
    /**
     * Null or empty input is returned as is.
     */
    public static String changeDirection(String originalSDP, String mLineType, String direction) {
    	if (originalSDP == null || originalSDP.isEmpty()) {
            return originalSDP;
        }
    	
    	// Splitting on "m=" drops the marker, so a media section part begins with its type, e.g.
    	// "audio 9 ...", and mLineType is matched against that; TextUtils.join puts "m=" back.
    	String[] linesArray = originalSDP.split("m=");
        
        for (int i = 0; i < linesArray.length; i++) {
        	String line = linesArray[i];
        	if (line.startsWith(mLineType)) {
        		// All three direction tokens in a matching section become the given direction;
        		// "inactive" is not replaced.
        		line = line.replace("sendrecv", direction).replace("recvonly", direction).replace("sendonly", direction);
        	}
        	linesArray[i] = line;
        }
        return TextUtils.join("m=", linesArray);
    }

    //prepare mediaConstraints for responding an answer
    public static MediaConstraints createMediaConstraints(boolean hold, boolean videoEnabled, boolean singleMLine) {

        // Both constraints are mandatory; on hold, audio and video receive are both "false".
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", hold ? "false" : "true"));
        //Video is offered unless a single m-line is used without video
        if (!singleMLine || videoEnabled)
            mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", hold ? "false" : "true"));
        return mediaConstraints;
    }
    
    /**
     *  For H.264 Baseline Profile entries, replaces the profile-level-id with the
     *  WebRTC default (42E01F), unless one of them is a Constrained Baseline Profile
     *  at level 3.1 or higher.
     *  
     * @param remoteSdp
     * @return remoteSdp or modified remoteSdp
     */
    public static String modifyProfileLevelIdIfNeeded(String remoteSdp) {

    	ArrayList<String> profileLevelIdList = new ArrayList<String>();
    	ArrayList<String> baseLineProfileLevelIdList = new ArrayList<String>();
    	
    	// Collects every six-hex-digit profile-level-id in the whole SDP, in order and with
    	// duplicates.
    	Pattern profileLevelIdPattern = Pattern.compile("(?<=profile-level-id=)[A-Fa-f0-9]{6}");
    	Matcher profileLevelIdMatcher = profileLevelIdPattern.matcher(remoteSdp);
 
    	while (profileLevelIdMatcher.find())
    	{
    		profileLevelIdList.add(profileLevelIdMatcher.group());
    	}
    	
    	/**
    	 * Each profile-level-id is three hex bytes:

			   * 1st byte: profile_idc
			   * 2nd byte: profile_iop
			   * 3rd byte: level_idc
    	 */
    	for (String profileLevelId : profileLevelIdList) {  		
    		String profileIdc = profileLevelId.substring(0, 2);
    		String profileIop = profileLevelId.substring(2, 4);
    		String levelIdc = profileLevelId.substring(4, 6);
    		
    		// Only ids whose first byte is "42" are candidates for replacement.
    		if (profileIdc.equals("42")) {
    			baseLineProfileLevelIdList.add(profileLevelId);
    			int decimalIop =  Integer.parseInt(profileIop, 16);
    			String binaryIop = Integer.toBinaryString(decimalIop);
    			
    			// Example "42e01f": iop E0 is 224, binary "11100000", second digit 1, and level 1F
    			// is 31, which meets 0x1f, so the whole SDP is returned unchanged, including any
    			// other baseline ids. "42c01e" passes the iop test but level 30 is below 31, so it
    			// is replaced.
    			if (decimalIop >= 0x28 && binaryIop.substring(1,2).equals("1")) {
    				int decimalLevelIdc = Integer.parseInt(levelIdc, 16);
    				if (decimalLevelIdc >= 0x1f) {
    					return remoteSdp;
    				}
    			}
    		}
    	}
    	
    	for (String profileLevelId : baseLineProfileLevelIdList) {
    		// A literal replace of every occurrence of each collected id, case-sensitive, e.g.
    		// "42001f" becomes "42E01F".
    		remoteSdp = remoteSdp.replace(profileLevelId, PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC);
    	}
    	
    	return remoteSdp;
    }
    
    public static boolean checkDefaultProfileLevelIdOfWebRTCIsUpdated(String localSdp) {
    	
    	// True when the SDP has no profile-level-id at all.
    	boolean defaultLevelOfProfileLevelIdChanged = true;
    	Pattern profileLevelIdPattern = Pattern.compile("(?<=profile-level-id=)[A-Fa-f0-9]{6}");
    	Matcher profileLevelIdMatcher = profileLevelIdPattern.matcher(localSdp);
 
    	while (profileLevelIdMatcher.find())
    	{
    		// Each match overwrites the flag, so only the last id counts: ids "42e01f" then
    		// "640c1f" give true, the reverse order gives false.
    		defaultLevelOfProfileLevelIdChanged = !profileLevelIdMatcher.group().equalsIgnoreCase(PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC);
    	}
    	
    	return defaultLevelOfProfileLevelIdChanged;
    }
    
    /**
     * Prepares peer connection media constraints
     * Set "internalSctpDataChannels" as true for non-DTLS connections and false for DTLS connections
     * Set "DtlsSrtpKeyAgreement" value based on Configuration WebRTC dtls config
     * @return the peer connection media constraints
     */
    public static MediaConstraints createPeerConnectionConstraints() {
        MediaConstraints mediaConstraints = new MediaConstraints();
        if (!Configuration.getInstance().isDTLS()) {//only for non-DTLS
            mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
            mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        } else {
            mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "false"));
            mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        }
        return mediaConstraints;
    }

    /**
     * If the crypto keys of the audio and video sections are different then the video key is replaced by the audio crypto key
     * @return the SDP with matching crypto keys
     */
    public static String checkCryptoKeys(String originalSDP){
        // Keys only need aligning for SRTP SDP that has a video section.
        if(sdpContainsVideoMline(originalSDP) && !Configuration.getInstance().isDTLS()){
            String audioKey = SDPParser.getAudioMediaLevel(originalSDP).cryptoKey;
            String videoKey = SDPParser.getVideoMediaLevel(originalSDP).cryptoKey;
            if(!videoKey.equals(audioKey))
                originalSDP = originalSDP.replaceAll(videoKey.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\"), audioKey);
        }
        return originalSDP;
    }

    /** Adjusting SDP for offer. Patches for payload numbers, direction.
     * @param originLocalSDP
     * @param incomingRemoteSDP
     * @return ajusted SDP, if inputs are not null or empty, original incomingRemoteSDP if one of incoming parameters is null or empty
     */
    public static String mungeSDP(String originLocalSDP, String incomingRemoteSDP) {
        // Any null or empty input returns the remote SDP unchanged.
        if (originLocalSDP == null || originLocalSDP.isEmpty() || incomingRemoteSDP == null || incomingRemoteSDP.isEmpty()) {
            return incomingRemoteSDP;
        }

        StringBuilder resultSDP = new StringBuilder();
        String[] originLocalSDPArray = originLocalSDP.split("(?=m=)");
        String[] incomingRemoteSDPArray = incomingRemoteSDP.split("(?=m=)");
        // Sections are paired by position and munged only when both are audio or both are video;
        // extra remote sections are kept and extra local ones ignored.
        for (int i = 0; i < Math.min(incomingRemoteSDPArray.length, originLocalSDPArray.length); i++) {
            if ((originLocalSDPArray[i].startsWith("m=audio") && incomingRemoteSDPArray[i].startsWith("m=audio")) || (originLocalSDPArray[i].startsWith("m=video") && incomingRemoteSDPArray[i].startsWith("m=video"))) {
                incomingRemoteSDPArray[i] = mungeSDPForMediaLine(originLocalSDPArray[i].startsWith("m=audio"), originLocalSDPArray[i], incomingRemoteSDPArray[i]);
            }
        }
        for(String column : incomingRemoteSDPArray)
        {
            resultSDP.append(column);
        }
        return resultSDP.toString();
    }

    /**
     * Renumbers the remote section's payloads so each codec uses the number it has in the local
     * section, then moves any remote codec that collides with a number just taken.
     */
    private static String mungeSDPForMediaLine(boolean isAudio, String originLocalMediaLine, String incomingRemoteMediaLine) {
        if (originLocalMediaLine == null || originLocalMediaLine.isEmpty() || incomingRemoteMediaLine == null || incomingRemoteMediaLine.isEmpty()) {
            return incomingRemoteMediaLine;
        }
        Map<String, String> originHashMap = new HashMap<String, String>();
        Map<String, String> incomingHashMap = new HashMap<String, String>();
        String mediaLineType = isAudio ? "m=audio.*(?:\r|\n)" : "m=video.*(?:\r|\n)";
        final String tempDelimeter = "TemporaryString";
        List<String> modifyLineTypes = new ArrayList<String>();
        modifyLineTypes.add("a=rtpmap:");
        modifyLineTypes.add("a=fmtp:");
        modifyLineTypes.add("a=rtcp-fb:");

        // Patterns of sdp parts
        Pattern rtpMapPattern = Pattern.compile("a=rtpmap:(\\d+)(.+)(?:\r|\n)");
        Matcher rtpMapOriginMatcher = rtpMapPattern.matcher(originLocalMediaLine);
        Matcher rtpMapIncomingMatcher = rtpMapPattern.matcher(incomingRemoteMediaLine);
        Pattern mLinePattern = Pattern.compile(mediaLineType);
        Matcher mLineIncomingMatcher = mLinePattern.matcher(incomingRemoteMediaLine);
        String modifiedMediaLine = incomingRemoteMediaLine;

        String modifiedIncomingMediaLine;

        while (rtpMapOriginMatcher.find()) {
            originHashMap.put(rtpMapOriginMatcher.group(2), rtpMapOriginMatcher.group(1));
        }
        while (rtpMapIncomingMatcher.find()) {
            incomingHashMap.put(rtpMapIncomingMatcher.group(2), rtpMapIncomingMatcher.group(1));
        }
        // Without rtpmap lines on one side there is nothing to align.
        if (incomingHashMap.size() == 0 || originHashMap.size() == 0) {// nothing to compare
            return incomingRemoteMediaLine;
        }
        // Identical definition-to-number maps need no change.
        if (originHashMap.equals(incomingHashMap)) {// incoming SDP is good
            return incomingRemoteMediaLine;
        }
        if (mLineIncomingMatcher.find()) {
            modifiedIncomingMediaLine = mLineIncomingMatcher.group(0);

            //for the first stage swap payloadNumber from origin <-> incoming when payloadNumber or codecDefinition are different
            for (String originPayloadDef : originHashMap.keySet()) {
                // Stage one: a definition whose number differs is renamed to marker plus the local
                // number, in the attribute lines and on the m-line.
                if (!originHashMap.get(originPayloadDef).equals(incomingHashMap.get(originPayloadDef))) {
                    for (String modifyLineType : modifyLineTypes) {
                        modifiedMediaLine = modifiedMediaLine.replaceAll(modifyLineType + incomingHashMap.get(originPayloadDef) + "\\s", modifyLineType
                                + tempDelimeter + originHashMap.get(originPayloadDef) + " ");
                    }
                    modifiedIncomingMediaLine = modifiedIncomingMediaLine.replace(" " + incomingHashMap.get(originPayloadDef), " " + tempDelimeter + originHashMap.get(originPayloadDef));
                    modifiedMediaLine = modifiedMediaLine.replaceAll(mediaLineType, modifiedIncomingMediaLine);
                }
            }

            for (String payloadDef : originHashMap.keySet()) {
                // Stage two: a number preceded by whitespace on the m-line is still held by
                // another remote codec, since stage-one renames are preceded by the marker
                // instead.
                Matcher mLinePayloadMatcher = Pattern.compile("m=" + (isAudio ? "audio" : "video") + ".*\\s" + originHashMap.get(payloadDef) + ".*(?:\r|\n)").matcher(modifiedIncomingMediaLine);
                if (mLinePayloadMatcher.find() && !originHashMap.get(payloadDef).equals(incomingHashMap.get(payloadDef))) {
                    // Picks the next number not on the m-line. Example: local opus 111; remote
                    // opus 103 and G722 111. Stage one makes opus "TemporaryString111"; G722 still
                    // has " 111", so it moves to 112 if unused.
                    int increasedPayLoadType = Integer.parseInt(originHashMap.get(payloadDef)) + 1;
                    while (Pattern.compile("m=" + (isAudio ? "audio" : "video") + ".*\\s" + increasedPayLoadType + ".*(?:\r|\n)").matcher(modifiedIncomingMediaLine).find()) {
                        increasedPayLoadType++;
                    }
                    for (String modifyLineType : modifyLineTypes) {
                        modifiedMediaLine = modifiedMediaLine.replaceAll(modifyLineType + originHashMap.get(payloadDef) + "\\s", modifyLineType + String.valueOf(increasedPayLoadType) + " ");
                    }
                    modifiedIncomingMediaLine = modifiedIncomingMediaLine.replace(" " + originHashMap.get(payloadDef), " " + String.valueOf(increasedPayLoadType));
                    modifiedMediaLine = modifiedMediaLine.replaceAll(mediaLineType, modifiedIncomingMediaLine);
                }
            }
            // Stripping the marker leaves the final numbers.
            return modifiedMediaLine.replaceAll(tempDelimeter, "");
        }
        return incomingRemoteMediaLine;
    }

  /*
    Requires a 'relay' candidate line for audio, and also one for video
    when the video stream is neither "inactive" nor "sendonly"
   */
    public static boolean isSdpHasRelayLine(String localSdp) {
        boolean hasReplayLine = true;

        SDPLevel localAudioLevel = SDPParser.getAudioMediaLevel(localSdp);;
        SDPLevel localVideoLevel = SDPParser.getVideoMediaLevel(localSdp);;

        // The video check applies only when video is present and not inactive or sendonly; a
        // candidate line of type relay contains " relay ".
        if (localVideoLevel != null && !localVideoLevel.direction.equals("inactive") && !localVideoLevel.direction.equals("sendonly"))
            hasReplayLine = (localAudioLevel != null && localAudioLevel.sdp.contains(" relay ")) &&
                    (localVideoLevel != null && localVideoLevel.sdp.contains(" relay "));
        else
            hasReplayLine = localAudioLevel != null && localAudioLevel.sdp.contains(" relay ");

        return hasReplayLine;
    }

    public static boolean isTurnAddressValid(String address) {
        // Null or empty strings are rejected before parsing.
        if (address == null || address.equals("")) return false;
        try {
            // URI.create throws IllegalArgumentException on a syntax error such as "a b" and does
            // not return null, so any parseable string counts as valid.
            URI uri = URI.create(address);
            if (uri == null) return false;
            return true;
        } catch(IllegalArgumentException ex) {
            return false;
        }
    }
    
	public static boolean sdpUsesSingleStreamMedia(String sdp) {
		SDPLevel videoLevel = SDPParser.getVideoMediaLevel(sdp);
		
		// Without a video section carrying an ssrc, or without an msid-semantic line,
		// single-stream media is ruled out.
		if(null == videoLevel || null == videoLevel.ssrc) {
			return false;
		}
		else if (!sdp.contains("a=msid-semantic:")){
			return false;
		}
		else
		{
			// Normalises "a=msid-semantic: WMS" to the form without a space, then splits the rest
			// of that first line into stream ids; "WMS s1" gives true, "WMS s1 s2" gives false.
			String[] streamNames = sdp.replaceAll("a=msid-semantic: WMS",
					"a=msid-semantic:WMS").split("a=msid-semantic:WMS ")[1].split("\r\n")[0].trim().split(" ");
			return (streamNames.length == 1);
		}
	}
    
  /*
    Removes the ssrc lines of the video stream when its direction is "recvonly" or "inactive"
   */
	public static String removeSSRCOfInactiveMedia(String sdp) {
		String[] lines = sdp.split("m="); 
		// The direction comes from SDPParser's video level; when it is recvonly or inactive, every
		// video section loses its CRLF-terminated ssrc lines.
		SDPLevel videoLevel = SDPParser.getVideoMediaLevel(sdp);
		
		boolean removeSSRC = false;
		if(null != videoLevel
				&& (videoLevel.direction.equals("recvonly")
						|| videoLevel.direction.equals("inactive"))) {
			removeSSRC = true;
		}
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if(line.startsWith("video")) {
				if(removeSSRC) {
					line = line.replaceAll("a=ssrc.*\r\n", "");
				}
			}
			lines[i] = line;
		}
		return TextUtils.join("m=", lines);
	}

	/*
	this should be used with the WebRTC setting of 360 - WebRTCSetting, because rotation used for receiving frames should be different than rotation used for sending frames
	 */
	private static int screenOrientation = 0;
	/**
	 * Returned by getOrientation in OrientationMode.NONE and set only by
	 * setManualCameraOrientation; screenOrientation above is updated only by setCameraOrientation.
	 */
	private static int manualOrientation = 0;
	/**
	 * Converts the current rotation to an angle with (360 - rotation) % 360, takes the shortest
	 * distance to angle, and asks for rotation only above 60 degrees. Current 0 with angle 350
	 * gives 10, so false; angle 90 gives 90, so true.
	 */
	static boolean shouldRotateCamera(int angle, int currentCameraRotation) {
		int currentCamRotation = (360 - currentCameraRotation) % 360;
		int diff = Math.min(Math.abs(currentCamRotation - angle), Math.abs(currentCamRotation - (angle - 360)));
		//rotate only when the angle differs by more than 60 degrees
		diff = diff > 180 ? 360 - diff : diff;
		return diff > 60;
	}

	public static void setManualCameraOrientation(int angle) {
		manualOrientation = angle;
	}

	/*
	should avoid landscape from portrait mode
	 */
	public static int setCameraOrientation(int angle) {
		// Small changes around the current orientation return the stored value unchanged.
		boolean shouldRotateCamera = shouldRotateCamera(angle, screenOrientation);
		if(!shouldRotateCamera) {
			return screenOrientation;
		}
		// Rounds the angle to a quarter turn and maps it to (360 - quarter) % 360; 90 gives 270,
		// 180 gives 180, 0 gives 0. Subtracting 1 puts the halfway point past 135, so 135 rounds
		// to 1 quarter (270) while 136 rounds to 2 (180).
		int deviceRotation = (360 - (int) Math.round((double)(angle-1)/ 90) * 90) % 360;

		if (screenOrientation != deviceRotation) {
			screenOrientation = deviceRotation;
		}

		return screenOrientation;
	}

	private static int getDeviceOrientation() {
		// Reads the current display rotation through the application context from Globals.
		WindowManager wm = (WindowManager) com.welvovik.cpaas.mobile.utilities.Globals.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int orientation = 0;

		// Maps the four Surface constants to degrees; any other value leaves 0.
		switch (wm.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0: { // portrait
				orientation = 0;
				break;
			}
			case Surface.ROTATION_90: { // landscape
				orientation = 90;
				break;
			}
			case Surface.ROTATION_180: {
				orientation = 180;
				break;
			}
			case Surface.ROTATION_270: {
				orientation = 270;
				break;
			}
		}
		return orientation;
	}

	public static int getOrientation() {
		// NONE returns the manual angle, STATUS_BAR the display rotation, and any other mode the
		// value last stored by setCameraOrientation.
		if(Configuration.getInstance().getOrientationMode() == OrientationMode.NONE) {
			return manualOrientation;
		} else if (Configuration.getInstance().getOrientationMode() == OrientationMode.STATUS_BAR) {
			return getDeviceOrientation();
		}
		return screenOrientation;
	}

	/**
	 * Creates JavaAudioDeviceModule with global Application Context and Audio Error Handlers
	 */
	public static AudioDeviceModule createJavaAudioDevice() {

		// The record and playback callbacks only log at ERROR; they do not stop, retry or report
		// upward.
		JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {

			@Override
			public void onWebRtcAudioRecordInitError(String errorMessage) {
				LogManager.log(LogLevel.ERROR, "JavaAudioDeviceModule.AudioRecordErrorCallback", "onWebRtcAudioRecordInitError: " + errorMessage);
			}

			@Override
			public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
				LogManager.log(LogLevel.ERROR, "JavaAudioDeviceModule.AudioRecordErrorCallback", "onWebRtcAudioRecordStartError: " + errorCode
						+ ". " + errorMessage);
			}

			@Override
			public void onWebRtcAudioRecordError(String errorMessage) {
				LogManager.log(LogLevel.ERROR, "JavaAudioDeviceModule.AudioRecordErrorCallback", "onWebRtcAudioRecordError: " + errorMessage);
			}
		};

		JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {

			@Override
			public void onWebRtcAudioTrackInitError(String errorMessage) {
				LogManager.log(LogLevel.ERROR, "JavaAudioDeviceModule.AudioTrackErrorCallback", "onWebRtcAudioTrackInitError: " + errorMessage);
			}

			@Override
			public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
				LogManager.log(LogLevel.ERROR, "JavaAudioDeviceModule.AudioTrackErrorCallback", "onWebRtcAudioTrackStartError: " + errorCode
						+ ". " + errorMessage);
			}

			@Override
			public void onWebRtcAudioTrackError(String errorMessage) {
				LogManager.log(LogLevel.ERROR, "JavaAudioDeviceModule.AudioTrackErrorCallback", "onWebRtcAudioTrackError: " + errorMessage);
			}
		};

		// No samples callback is installed, and hardware echo cancellation and noise suppression
		// are requested.
		return JavaAudioDeviceModule.builder(com.welvovik.cpaas.mobile.utilities.Globals.getApplicationContext())
				.setSamplesReadyCallback(null)
				.setUseHardwareAcousticEchoCanceler(true)
				.setUseHardwareNoiseSuppressor(true)
				.setAudioRecordErrorCallback(audioRecordErrorCallback)
				.setAudioTrackErrorCallback(audioTrackErrorCallback)
				.createAudioDeviceModule();
	}


}
