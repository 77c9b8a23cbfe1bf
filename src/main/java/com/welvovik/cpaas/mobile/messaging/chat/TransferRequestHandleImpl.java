/*
 * Wraps a Retrofit Call so that cancelling this TransferRequestHandle cancels that underlying
 * request.
 */
package com.welvovik.cpaas.mobile.messaging.chat;

import com.welvovik.cpaas.mobile.messaging.chat.api.TransferRequestHandle;

import retrofit2.Call;

class TransferRequestHandleImpl implements TransferRequestHandle{

    private Call call;

    TransferRequestHandleImpl(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
             call.cancel();
    }
}
