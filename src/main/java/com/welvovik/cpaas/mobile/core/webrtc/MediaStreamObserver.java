/*
 * Reacts to remote track changes on the call's remote media stream. Audio changes are only logged,
 * while video changes leave at most one remote video track. After a video change it rebinds the
 * call's remote video view so the view renders the current tracks. PCObserver creates one of these
 * for each remote stream that carries audio.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import com.welvovik.cpaas.mobile.core.webrtc.view.VideoView;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;

public class MediaStreamObserver {
    private String TAG = "MediaStreamObserver";
    private WebRTCCall webRTCCall;

    MediaStreamObserver(WebRTCCall webRTCCall) {
        this.webRTCCall = webRTCCall;
        updateVideoTrack();
    }

    public void onRemoveAudioTrack(AudioTrack track)  {
        LogManager.log(LogLevel.INFO, TAG, "Remote peer removed audio track: " + track.id());
    }
    public void onAddAudioTrack(AudioTrack track)  {
        LogManager.log(LogLevel.INFO, TAG, "Remote peer added audio track: " + track.id());
    }
    public void onRemoveVideoTrack(VideoTrack track)  {
        LogManager.log(LogLevel.INFO, TAG, "Remote peer removed video track: " + track.id());
        if(webRTCCall.remoteMediaStream != null ) {
            webRTCCall.remoteMediaStream.videoTracks.clear();
            updateVideoTrack();
        }
    }

    public void onAddVideoTrack(VideoTrack track)  {
        LogManager.log(LogLevel.INFO, TAG, "Remote peer added video track: " + track.id());

        // Replaces rather than appends, so after any add the stream holds exactly one video track.
        webRTCCall.remoteMediaStream.videoTracks.clear();
        webRTCCall.remoteMediaStream.videoTracks.add(track);
        updateVideoTrack();
    }

    /**
     * Setting the view to null and then back to the same view forces the call to detach it and
     * reattach it to the current video tracks.
     */
    private void updateVideoTrack() {
        VideoView remoteView = webRTCCall.remoteVideoView;
        webRTCCall.setRemoteVideoView(null);
        webRTCCall.setRemoteVideoView(remoteView);
    }
}
