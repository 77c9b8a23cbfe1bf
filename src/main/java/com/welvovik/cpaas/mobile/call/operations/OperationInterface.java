/*
 * Callback pair through which an operation step reports success or a failure with its error.
 */
package com.welvovik.cpaas.mobile.call.operations;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public interface OperationInterface {
    void onFinish();

    void onFail(MobileError error);
}
