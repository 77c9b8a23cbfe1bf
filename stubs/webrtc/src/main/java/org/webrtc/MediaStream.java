// Stand-in for the WebRTC Android library's MediaStream, written for this SDK's tests (no media flows).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    final String label;
    // Not part of the upstream library: the SDK hands its own observer object in; it is only kept.
    private volatile Object mediaStreamObserver;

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

    public void addMediaStreamObserver(Object observer) {
        mediaStreamObserver = observer;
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
