package com.welvovik.cpaas.mobile.utilities.webrtc;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

/**
 * Represents Audio Codec Configuration for WebRTC environments
 * <p>
 *     Usage:<br>
 *         <code>AudioCodecConfiguration audioCodecConfiguration = new AudioCodecConfiguration(<br>
 *             DefaultConfigurationType.WEBRTC_DEFAULT_SET);<br>
 *         audioCodecConfiguration.setOpusMaxAverageBitRate(int)<br>
 *         audioCodecConfiguration.setPtime(int)<br>
 *         audioCodecConfiguration.setOpusFec(boolean)<br>
 *         audioCodecConfiguration.setOpusDtx(boolean)<br>
 *         audioCodecConfiguration.setOpusMaxPlaybackRate(int)<br>
 *         // Can also call with type to initialize default values<br>
 *         AudioCodecConfiguration audioCodecConfiguration = new AudioCodecConfiguration(<br>
 *             DefaultConfigurationType.MOBILESDK_PREFERRED_SET);</code>
 */

public class AudioCodecConfiguration {

    private final String TAG = "AudioCodecConfiguration";

    /** List of defined configuration types for setting default values */
    public enum DefaultConfigurationType {
        /** MobileSDK uses its preferred values for fmtp line */
        MOBILESDK_PREFERRED_SET,
        /** The default values for WebRTC will be used for fmtp line */
        WEBRTC_DEFAULT_SET
    }

    /**
     * A value of -1 means the parameter is omitted from the fmtp line so WebRTC defaults apply.
     */
    private int maxAverageBitRate = -1;
    private int maxPlaybackRate = -1;
    private int ptime = -1;
    /**
     * Under WEBRTC_DEFAULT_SET these defaults stay as they are, so FEC is on and DTX off.
     */
    private boolean fec = true;
    private boolean dtx = false;

    /**
     * The trailing range comments match the ranges the setters enforce, but these presets skip the
     * setters.
     */
    private final int MOBILESDK_PREFERRED_MAX_AVERAGE_BITRATE = 20000;    //6000 to 510000 bps
    private final int MOBILESDK_PREFERRED_PLAYBACK_RATE = 16000;          //8000 to 48000 Hz
    private final int MOBILESDK_PREFERRED_DEFAULT_PTIME = 60;             //3 to 120 ms

    /**
     * Initialize default values if MOBILESDK_PREFERRED_SET is used.
     * @param type Type of the values that user wants to use
     */
    public AudioCodecConfiguration(DefaultConfigurationType type) {
        // Any type other than MOBILESDK_PREFERRED_SET, including null, leaves the -1 and default
        // boolean values as they are.
        if (type == DefaultConfigurationType.MOBILESDK_PREFERRED_SET) {
            this.maxAverageBitRate = MOBILESDK_PREFERRED_MAX_AVERAGE_BITRATE;
            this.maxPlaybackRate = MOBILESDK_PREFERRED_PLAYBACK_RATE;
            this.ptime = MOBILESDK_PREFERRED_DEFAULT_PTIME;
            this.fec = true;
            this.dtx = true;
        }
    }

    /**
     * Construct the Opus codec Format set parameter line (fmtp)
     * @return constructed fmtp line
     */
    public String getOpusFmtpLine() {
        // Each piece ends with ';'. With preferred values the result is
        // "minptime=3;useinbandfec=1;maxplaybackrate=16000;maxaveragebitrate=20000;usedtx=1".
        String fmtpLine = "minptime=3;";
        //OPUS param fec :   0;: disable, 1;: enable
        fmtpLine += "useinbandfec=" + (fec ? "1" : "0") + ";";

        //OPUS param : Max. playback rate the receiver is capable of rendering

        if(maxPlaybackRate!=-1){
            fmtpLine += "maxplaybackrate=" + String.valueOf(maxPlaybackRate) + ";";
        }

        //OPUS param : Maximum average bit rate the receiver can receive
        if(maxAverageBitRate!=-1) {
            fmtpLine += "maxaveragebitrate=" + String.valueOf(maxAverageBitRate) + ";";
        }

        // usedtx is added only when DTX is enabled; it is never written as 0.
        if (dtx) {
            //OPUS param dtx : 1: enable
            fmtpLine += "usedtx=1" + ";";
        }

        // drop the trailing separator
        fmtpLine = fmtpLine.replaceFirst(".$","");
        // ptime is never written into this line, so setPtime has no effect on the returned fmtp.
        return fmtpLine;
    }

    /**
     * Setter for max average bitrate parameter of OPUS codec
     * <p>sets the requested network bit rate for the encoder
     * @param maxAverageBitRate desired value (6000 to 510000)
     */
    public void setOpusMaxAverageBitRate(int maxAverageBitRate) {
        // Values outside 6000 to 510000 other than -1 are logged and ignored, keeping the previous
        // value.
        if ((maxAverageBitRate >= 6000) &&
            (maxAverageBitRate <= 510000)) {
            this.maxAverageBitRate = maxAverageBitRate;
            LogManager.log(LogLevel.INFO, TAG, "MaxAverageBitRate set as: " + maxAverageBitRate);
        } else if(maxAverageBitRate==-1){
            this.maxAverageBitRate = maxAverageBitRate;
            LogManager.log(LogLevel.INFO, TAG, "MaxAverageBitRate set as -1 , WebRTC defaults will be use for this parameter");
        }
        else {
            LogManager.log(LogLevel.ERROR, TAG, "MaxAverageBitRate couldn't set because it is not in specified range.");
        }
    }

    /**
     * Setter for ptime value of audio codec
     * <p>Ptime represents the packet time size of audio for rtp packets
     * @param ptime desired value for ptime (up to 120)
     */
    public void setPtime(int ptime) {
        if ((ptime >= 3) && (ptime <= 120)) {
            // Accepts multiples of 2.5 and values 0.5 above one. For example, 20 and 60 pass, 3
            // passes as 2.5 + 0.5, and 4 is rejected.
            if (((ptime-0.5)%2.5==0) || ((ptime)%2.5==0)) {
                this.ptime = ptime;
                LogManager.log(LogLevel.INFO, TAG, "Ptime set as: " + ptime);
            }
            else {
                LogManager.log(LogLevel.ERROR, TAG, "Possible values for ptime are 3, 5, 10, 20, 40, 60, or an arbitrary\n" +
                        "      multiple of an Opus frame size rounded up to the next full integer\n" +
                        "      value, up to a maximum value of 120.");
            }
        } else if(ptime==-1){
            // -1 is accepted only through this branch, because the range check above starts at 3.
            this.ptime = ptime;
            LogManager.log(LogLevel.INFO, TAG, "Ptime set as -1 , WebRTC defaults will be use for this parameter");
        }
        else {
            LogManager.log(LogLevel.ERROR, TAG, "Ptime couldn't set because it is not in specified range.");
        }
    }

    /**
     * Setter for fec value of audio codec
     * @param fecEnable desired value for fec parameter
     */
    public void setOpusFec(boolean fecEnable) {
        this.fec = fecEnable;
        LogManager.log(LogLevel.INFO, TAG, "FEC set as: " + fec);
    }

    /**
     * Setter for dtx value of audio codec
     * <p> dtx represents discontinuous transmission
     * @param dtxEnable desired value for dtx parameter
     */
    public void setOpusDtx(boolean dtxEnable) {
        this.dtx = dtxEnable;
        LogManager.log(LogLevel.INFO, TAG, "DTX set as: " + dtx);
    }

    /**
     * Setter for Max PlaybackRate parameter of OPUS codec
     * <p>sets the max output sampling rate in Hz that the receiver is able to render
     * @param maxPlaybackRate desired value between 8000 and 48000
     */
    public void setOpusMaxPlaybackRate(int maxPlaybackRate) {
        // Out-of-range values other than -1 are logged and ignored, leaving the previous value in
        // place.
        if ((maxPlaybackRate >= 8000) &&
                (maxPlaybackRate <= 48000)) {
            this.maxPlaybackRate = maxPlaybackRate;
            LogManager.log(LogLevel.INFO, TAG, "MaxPlaybackRate set as: " + maxPlaybackRate);
        } else if(maxPlaybackRate==-1){
            this.maxPlaybackRate = maxPlaybackRate;
            LogManager.log(LogLevel.INFO, TAG, "MaxPlayBackRate set as -1 , WebRTC defaults will be use for this parameter");
        }
        else {
            LogManager.log(LogLevel.ERROR, TAG, "MaxPlaybackRate couldn't set because it is not in specified range.");
        }
    }

    /**
     * Getter for Max Average Bit Rate parameter of OPUS codec
     * @return value of maxaveragebitrate parameter
     */
    public int getOpusMaxAverageBitRate() {
        return maxAverageBitRate;
    }

    /**
     * Getter for Max PlaybackRate parameter of OPUS codec
     * @return value of maxplaybackrate parameter
     */
    public int getOpusMaxPlaybackRate() {
        return maxPlaybackRate;
    }

    /**
     * Getter for fec value of audio codec
     * @return value of fec parameter
     */
    public boolean getOpusFec() {
        return fec;
    }

    /**
     * Getter for dtx value of audio codec
     * @return value of dtx parameter
     */
    public boolean getOpusDtx() {
        return dtx;
    }


    /**
     * Getter for ptime value of audio codec
     * @return value of ptime parameter
     */
    public int getPtime() {
        return ptime;
    }
}
