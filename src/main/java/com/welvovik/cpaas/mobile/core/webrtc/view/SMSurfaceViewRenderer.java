/*
 * Extends the WebRTC SurfaceViewRenderer to record the shown video's aspect ratio and notify one
 * listener when it changes. init stores the listener and registers renderer events; each
 * resolution change recomputes the ratio, corrected for rotation, then passes a listener call to
 * ThreadManager's dispatch. release zeroes the ratio and dispatches one last notification before
 * the base release.
 */
package com.welvovik.cpaas.mobile.core.webrtc.view;

import android.content.Context;

import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class SMSurfaceViewRenderer extends SurfaceViewRenderer {
    protected float getVideoAspectRatio() {
       return  videoAspectRatio;
    }

    private float videoAspectRatio;
    private SMSurfaceViewRendererListener surfaceViewRendererListener;

    public SMSurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context eglContext, final SMSurfaceViewRendererListener surfaceViewRendererListener) {
        this.surfaceViewRendererListener = surfaceViewRendererListener;
        super.init(eglContext, new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onFrameResolutionChanged(int width, int height, int rotation) {
                // Ratio is width over height: 640x480 gives 1.333, and a 90 or 270 rotation
                // inverts it to 0.75 because the frame is shown sideways.
                videoAspectRatio = (float) width / height;

                if(rotation == 90 || rotation == 270){
                    videoAspectRatio = 1f / videoAspectRatio;
                }
                ThreadManager.getInstance().dispatch(new Runnable() {
                    @Override
                    public void run() {
                        surfaceViewRendererListener.videoViewResolutionChanged();
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        // Zeroed before the dispatch, so the final callback reads 0 rather than the old ratio; the
        // listener is dropped only after that callback has run.
        videoAspectRatio = 0f;
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                if(surfaceViewRendererListener != null)
                {
                    surfaceViewRendererListener.videoViewResolutionChanged();
                    surfaceViewRendererListener = null;
                }
            }
        });
        super.release();
    }
}
