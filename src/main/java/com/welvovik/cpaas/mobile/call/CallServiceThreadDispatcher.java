/*
 * Singleton dispatcher for call callbacks: dispatchCallback hands a callback to
 * threadManager.dispatchToApp only while the given call's state type is not ENDED, so results that
 * arrive after a call has ended are dropped.
 */
package com.welvovik.cpaas.mobile.call;

import com.welvovik.cpaas.mobile.call.api.CallInterface;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadDispatcher;

public class CallServiceThreadDispatcher extends ThreadDispatcher {

  private static CallServiceThreadDispatcher instance = new CallServiceThreadDispatcher();

  private CallServiceThreadDispatcher() {
  }

  public static CallServiceThreadDispatcher getInstance() {
    return instance;
  }

  public void dispatchCallback(Runnable callback, CallInterface call) {
    if (call.getCallState().getType() != CallState.Type.ENDED) {
      threadManager.dispatchToApp(callback);
    }
  }
}
