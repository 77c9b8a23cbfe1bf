// Stand-in for the WebRTC Android library's EglBase, written for this SDK's tests (no media flows).
// No EGL is touched: create() returns a plain object holding an opaque Context.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }
        };
    }

    Context getEglBaseContext();
}
