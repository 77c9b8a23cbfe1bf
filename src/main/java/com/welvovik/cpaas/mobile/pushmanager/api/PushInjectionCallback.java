package com.welvovik.cpaas.mobile.pushmanager.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
 * Interface to inject an incoming push message via PushManager class for futher process
 *
 */
public interface PushInjectionCallback
{
    /**
     * A message is successfully processed
     */
    public void onSuccess();
    /**
     * Processing a message is failed.
     *
     * @param error
     *            MobileError returns from the provider
     */
    public void onFail(MobileError error);
}
