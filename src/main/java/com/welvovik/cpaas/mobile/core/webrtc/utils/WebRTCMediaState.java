/*
 * Plain mutable holder of audio, video and mute flags, two aspect ratios, and a capture position
 * that starts at -1.
 */
package com.welvovik.cpaas.mobile.core.webrtc.utils;

public class WebRTCMediaState {
	public boolean localAudio;
	public boolean localVideo;
	public boolean remoteMute;
	public boolean remoteVideo;
    public int captureDevicePosition = -1;

    public float remoteVideoAspectRatio;
    public float localVideoAspectRatio;
}
