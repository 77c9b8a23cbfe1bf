// Stand-in for the WebRTC Android library's VideoTrack, written for this SDK's tests (no media flows).
// No frames flow; a SurfaceViewRenderer added as a sink is told the frame size (640x480, or the capture size that
// the track's source reports), and told again when that size changes.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;

    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private volatile int width = FRAME_WIDTH;
    private volatile int height = FRAME_HEIGHT;

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        // A null sink is ignored here, unlike WebRTC, which throws IllegalArgumentException.
        if (sink == null || sinks.contains(sink)) {
            return;
        }
        sinks.add(sink);
        if (sink instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) sink).frameSizeArrived(width, height, 0);
        }
    }

    // Called by the track's VideoSource when its capturer changes the capture size.
    void frameSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (VideoSink sink : sinks) {
            if (sink instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) sink).frameSizeArrived(width, height, 0);
            }
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    @Override
    public void dispose() {
        sinks.clear();
        super.dispose();
    }
}
