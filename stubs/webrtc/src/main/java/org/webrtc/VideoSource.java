// Stand-in for the WebRTC Android library's VideoSource, written for this SDK's tests (no media flows).
// Its capturer tells it the capture size, and it passes that size on to its tracks as the size of their frames.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    // Given to a capturer's initialize(); the stand-in capturers report their capture size through it.
    final class Observer implements CapturerObserver {
        void frameSize(int width, int height) {
            for (VideoTrack track : tracks) {
                track.frameSize(width, height);
            }
        }
    }

    private final Observer capturerObserver = new Observer();
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    /**
     * Only detaches tracks, while WebRTC's dispose frees the native source.
     */
    public void dispose() {
        tracks.clear();
    }
}
