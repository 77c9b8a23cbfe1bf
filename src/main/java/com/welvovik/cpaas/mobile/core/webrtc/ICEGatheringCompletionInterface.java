/*
 * Callback run once ICE candidate collection is treated as finished.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

interface ICEGatheringCompletionInterface {
    void onFinished();
}
