// Stand-in for the WebRTC Android library's MediaStream, written for this SDK's tests (no media flows).
package org.webrtc;

import com.welvovik.cpaas.mobile.core.webrtc.MediaStreamObserver;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    final String label;
    // Not part of the upstream library: the SDK hands its own observer in; it is told when the remote stops or
    // starts sending video on this stream.
    private volatile MediaStreamObserver mediaStreamObserver;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        if (track == null || audioTracks.contains(track)) {
            return false;
        }
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        if (track == null || videoTracks.contains(track)) {
            return false;
        }
        return videoTracks.add(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    public void addMediaStreamObserver(MediaStreamObserver observer) {
        mediaStreamObserver = observer;
    }

    // Called by PeerConnection on its signaling thread after it added or removed the remote video track.
    void videoTrackChanged(VideoTrack track, boolean added) {
        MediaStreamObserver observer = mediaStreamObserver;
        if (observer != null && added) {
            observer.onAddVideoTrack(track);
        } else if (observer != null) {
            observer.onRemoveVideoTrack(track);
        }
    }

    public void dispose() {
        for (AudioTrack track : new ArrayList<>(audioTracks)) {
            track.dispose();
        }
        for (VideoTrack track : new ArrayList<>(videoTracks)) {
            track.dispose();
        }
        audioTracks.clear();
        videoTracks.clear();
    }

    @Override
    public String toString() {
        return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
