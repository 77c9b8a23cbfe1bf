/*
 * Renegotiates a call after a network address change by running a call update with ICE restart
 * forced on. It records the start time under the ipChange key at construction and the end time
 * only on success.
 */
package com.welvovik.cpaas.mobile.call.operations.old;

import com.welvovik.cpaas.mobile.call.Call;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

public class IPChangeOperation extends CallUpdateOperation
{

    public IPChangeOperation(Call call)
    {
        super(call, "IPChange", "IP Change Local Offer Operation", true);
        TAG = "IPChangeOperation";
        // The start is stamped when the operation is built, not when it executes.
        call.additionalInfo("ipChange", "ipChangeStarted", System.currentTimeMillis());
    }

    @Override
    protected void callSuccessOperationCallBack()
    {
        getCall().additionalInfo("ipChange", "ipChangeEnded", System.currentTimeMillis());
        LogManager.log(LogLevel.INFO, TAG, "Setting modified outgoing offer succeed for IP change operation.");
    }

}
