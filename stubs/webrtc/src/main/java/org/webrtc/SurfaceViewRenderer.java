// Stand-in for the WebRTC Android library's SurfaceViewRenderer, written for this SDK's tests (no media flows).
// Nothing is drawn. When a VideoTrack it sinks reports a frame size, the RendererEvents given to init()
// are told on the stand-in "webrtc-render" thread.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.Executor;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private static final Executor RENDER_THREAD = PeerConnectionFactory.newStandInThread("webrtc-render");

    private volatile RendererCommon.RendererEvents rendererEvents;
    private volatile boolean firstFrameRendered;
    private volatile boolean mirror;
    private volatile RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * The shared EGL context is ignored here, and no renderer is set up, unlike the library.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        this.firstFrameRendered = false;
    }

    public void release() {
        rendererEvents = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    // Called by VideoTrack.addSink: reports the frame size as if a frame had been rendered.
    void frameSizeArrived(final int width, final int height, final int rotation) {
        final RendererCommon.RendererEvents events = rendererEvents;
        if (events == null) {
            return;
        }
        RENDER_THREAD.execute(() -> {
            if (rendererEvents != events) {
                return;
            }
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                events.onFirstFrameRendered();
            }
            events.onFrameResolutionChanged(width, height, rotation);
        });
    }
}
