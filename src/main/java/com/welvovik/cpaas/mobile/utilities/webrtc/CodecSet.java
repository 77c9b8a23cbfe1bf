package com.welvovik.cpaas.mobile.utilities.webrtc;

/**
 * Defines the audio and video codec types
 *
 */

public class CodecSet {
    /** Enum class for Audio Codecs */
    public enum AudioCodecType {
        /** AC_PCMA **/
        AC_PCMA,
        /** AC_PCMU **/
        AC_PCMU,
        /** AC_OPUS */
        AC_OPUS,
        /** AC_ISAC */
        AC_ISAC,
        /** AC_G722 */
        AC_G722,
        /** AC_ILBC */
        AC_ILBC
    }

    /** Enum class for Video Codecs */
    public enum VideoCodecType {
        /** VC_VP8*/
        VC_VP8,
        /** VC_VP9*/
        VC_VP9,
        /** VC_H264*/
        VC_H264
    }
    /** Array for defining preferred audio codecs types */
    public AudioCodecType[] audioCodecs;
    /** Array for defining preferred video codecs types */
    public VideoCodecType[] videoCodecs;

    /**
     * Setter method to set field audio codecs (audioCodecs)
     * @param audioCodecs preferred codec list
     */
    public void setAudioCodecs(AudioCodecType[] audioCodecs) {
        // Stores the array reference without copying it, so later changes by the caller show
        // through here.
        this.audioCodecs = audioCodecs;
    }

    /**
     * Setter method to set field video codecs (videoCodecs)
     * @param videoCodecs preferred codec list
     */
    public void setVideoCodecs(VideoCodecType[] videoCodecs) {
        this.videoCodecs = videoCodecs;
    }

    /** CodecSet constructor with predefined values for audio and video codec types */
    public CodecSet() {
        // Array order gives the preference order, with Opus first and iLBC last. All six audio
        // types are listed.
        AudioCodecType[] audioPreference = {
                                            AudioCodecType.AC_OPUS,
                                            AudioCodecType.AC_G722,
                                            AudioCodecType.AC_PCMA,
                                            AudioCodecType.AC_PCMU,
                                            AudioCodecType.AC_ISAC,
                                            AudioCodecType.AC_ILBC
        };

        // Only VP8 is in the default list; VP9 and H264 must be supplied explicitly.
        VideoCodecType[] videoPreference = {VideoCodecType.VC_VP8};

        this.audioCodecs = audioPreference;
        this.videoCodecs = videoPreference;
    }

    /**
     * CodecSet constructor with audio and video codec types
     * @param audioCodecs array of preferred audio codec types
     * @param videoCodecs array of preferred video codec types
     */
    public CodecSet(AudioCodecType[] audioCodecs, VideoCodecType[] videoCodecs) {
        // Nulls are accepted and stored as they are; no check is made here.
        this.audioCodecs = audioCodecs;
        this.videoCodecs = videoCodecs;
    }
}
