/*
 * Frame layout that owns one SMSurfaceViewRenderer and exposes its mirroring, aspect ratio and
 * release. The constructor creates the renderer, blocks until a dispatched task has added it as a
 * child, then sets aspect-fit scaling. getRenderer builds a new renderer after release has cleared
 * it, while setMirror does nothing and getVideoAspectRatio returns 0 when there is no renderer.
 */
package com.welvovik.cpaas.mobile.core.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvovik.cpaas.mobile.core.webrtc.utils.WebRTCThreadDispatcher;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.concurrent.CountDownLatch;

import org.webrtc.RendererCommon;

public class VideoView extends com.welvovik.cpaas.mobile.core.webrtc.view.PercentFrameLayout {

    private final String TAG = "WebRTC.VideoView";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  PRIVATE VARIABLES
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private volatile SMSurfaceViewRenderer viewRenderer;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogManager.log(LogLevel.TRACE,TAG,"Creating VideoView");
        addRenderer(context);
    }

    private void addRenderer(Context context)
    {
        LogManager.log(LogLevel.TRACE,TAG,"Creating View Renderer");
        // A count of one makes addRenderer wait until the dispatched addView has run, so the
        // renderer is a child before scaling is set and before the constructor returns.
        final CountDownLatch renderCreateLatch = new CountDownLatch(1);
        viewRenderer = new SMSurfaceViewRenderer(context);
        WebRTCThreadDispatcher.getInstance().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                addView(viewRenderer);
                renderCreateLatch.countDown();
            }
        });
        try {
            // On interruption the stack trace is printed and the method goes on without waiting,
            // so the renderer may not be attached yet.
            renderCreateLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        viewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }
    public SMSurfaceViewRenderer getRenderer()
    {
        if(viewRenderer == null)
        {
            addRenderer(getContext());
        }
        return viewRenderer;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void release()
    {
        LogManager.log(LogLevel.TRACE,TAG,"Releasing Video View");
        WebRTCThreadDispatcher.getInstance().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
            }
        });
        // Child removal is dispatched, but the renderer is released and cleared at once, so a
        // later getRenderer call builds a fresh one.
        if(viewRenderer != null) {
            viewRenderer.release();
            viewRenderer = null;
        }
    }

    public void setMirror(boolean mirror) {
        if (viewRenderer != null)
            viewRenderer.setMirror(mirror);
    }

    /**
     * Returns 0 both when no renderer exists and before the first frame resolution has been
     * reported.
     */
    public float getVideoAspectRatio()
    {
        if(viewRenderer != null)
            return viewRenderer.getVideoAspectRatio();
        return 0f;
    }
}
