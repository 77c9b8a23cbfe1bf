/*
 * Callback pair reporting a WebRTC operation's outcome: a success string or a MobileError.
 */
package com.welvovik.cpaas.mobile.core.webrtc;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface WebRTCHandler {
    void onSuccess(String success);
    void onFail(MobileError error);
}
