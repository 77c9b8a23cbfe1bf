/*
 * Callback that SMSurfaceViewRenderer invokes when its video aspect ratio changes or when it is
 * released.
 */
package com.welvovik.cpaas.mobile.core.webrtc.view;

public interface SMSurfaceViewRendererListener {
    void videoViewResolutionChanged();
}
