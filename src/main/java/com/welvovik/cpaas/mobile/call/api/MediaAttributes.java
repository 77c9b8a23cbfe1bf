package com.welvovik.cpaas.mobile.call.api;

/**
 * This class contains the attributes to indicate availability of media for the call
 * It is possible that there may be multiple media sessions for a call, such as both audio
 * and video sessions. Also it is possible that the call may not contain any video media.
 * In this case, the availability of media for different participants can be controlled
 * through the parameters of this class.
 * Notifications about media attributes will be received through the
 * {@link CallApplicationListener#mediaAttributesChanged(CallInterface, MediaAttributes)}
 *
 */
public class MediaAttributes
{
    /**
     * All flags start false and both aspect ratios start at 0, so a fresh instance means no media
     * and no known video shape.
     */
    private boolean localVideo = false;
    private boolean remoteVideo = false;
    private boolean localAudio = false;
    /**
     * 0 means the ratio is not yet known; for a 1280x720 stream the ratio would be about 1.78.
     */
    private float remoteVideoAspectRatio = 0.0f;
    private float localVideoAspectRatio = 0.0f;

    public MediaAttributes()
    {
    }

    /**
     * Field-by-field copy so a snapshot handed to listeners does not change when the call's own
     * instance is later updated. Throws NullPointerException on a null argument.
     */
    public MediaAttributes(MediaAttributes mediaAttributes)
    {
        this.localAudio = mediaAttributes.localAudio;
        this.localVideo = mediaAttributes.localVideo;
        this.remoteVideo = mediaAttributes.remoteVideo;
        this.remoteVideoAspectRatio = mediaAttributes.remoteVideoAspectRatio;
        this.localVideoAspectRatio = mediaAttributes.localVideoAspectRatio;
    }

    //G&S
    public boolean getLocalVideo()
    {
        return localVideo;
    }

    public float getLocalVideoAspectRatio()
    {
        return localVideoAspectRatio;
    }

    public float getRemoteVideoAspectRatio()
    {
        return remoteVideoAspectRatio;
    }

    public boolean getLocalAudio()
    {
        return localAudio;
    }

    public boolean getRemoteVideo()
    {
        return remoteVideo;
    }

    public void setLocalVideo(boolean enabled)
    {
        this.localVideo = enabled;
    }

    public void setRemoteVideo(boolean enabled)
    {
        this.remoteVideo = enabled;
    }

    public void setLocalAudio(boolean enabled)
    {
        this.localAudio = enabled;
    }

    public void setRemoteVideoAspectRatio(float remoteVideoAspectRatio) {
        this.remoteVideoAspectRatio = remoteVideoAspectRatio;
    }

    public void setLocalVideoAspectRatio(float localVideoAspectRatio)
    {
        this.localVideoAspectRatio = localVideoAspectRatio;
    }
}
