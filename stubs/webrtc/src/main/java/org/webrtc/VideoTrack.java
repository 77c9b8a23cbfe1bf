// Stand-in for the WebRTC Android library's VideoTrack, written for this SDK's tests (no media flows).
// No frames flow; a SurfaceViewRenderer added as a sink is told once that 640x480 frames arrive.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;

    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink == null || sinks.contains(sink)) {
            return;
        }
        sinks.add(sink);
        if (sink instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) sink).frameSizeArrived(FRAME_WIDTH, FRAME_HEIGHT, 0);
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
