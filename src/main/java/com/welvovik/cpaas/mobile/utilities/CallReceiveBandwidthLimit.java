/*
 * Holds audio and video receive bandwidth values together, set through the two-argument
 * constructor or one at a time through setters, with no range check.
 */
package com.welvovik.cpaas.mobile.utilities;

public class CallReceiveBandwidthLimit {

    /**
     * Package-private, so code in this package can change these without the setters.
     */
    int audioReceiveBandwidth;
    int videoReceiveBandwidth;

    /**
     * Leaves both values at the int default of 0.
     */
    public CallReceiveBandwidthLimit() {

    }

    public CallReceiveBandwidthLimit(int audioReceiveBandwidth, int videoReceiveBandwidth) {
        this.audioReceiveBandwidth = audioReceiveBandwidth;
        this.videoReceiveBandwidth = videoReceiveBandwidth;
    }

    public int getAudioReceiveBandwidth() {
        return audioReceiveBandwidth;
    }

    public void setAudioReceiveBandwidth(int audioReceiveBandwidth) {
        this.audioReceiveBandwidth = audioReceiveBandwidth;
    }

    public int getVideoReceiveBandwidth() {
        return videoReceiveBandwidth;
    }

    public void setVideoReceiveBandwidth(int videoReceiveBandwidth) {
        this.videoReceiveBandwidth = videoReceiveBandwidth;
    }
}
