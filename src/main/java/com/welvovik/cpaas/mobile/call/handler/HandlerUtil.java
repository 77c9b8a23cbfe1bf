/*
 * Holds helpers shared by the call notification handlers. GSON is a shared parser that reads only
 * fields marked with @Expose. pollRequest fetches a resource by URL through CallRestAdapter, using
 * the call service's user info. On success it acknowledges the notification callback and then runs
 * the caller's PollSuccessTask with the response. REST errors and transport failures both end in
 * onFail, which reports the error to the callback and skips the task.
 */
package com.welvovik.cpaas.mobile.call.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.model.rest.PollUrl;
import com.welvovik.cpaas.mobile.call.rest.CallRestAdapter;
import com.welvovik.cpaas.mobile.notification.NotificationProcessCallback;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.rest.RestCallback;

import retrofit2.Call;
import retrofit2.Response;

class HandlerUtil {
    static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .setPrettyPrinting().create();


    /**
     * Fetches a resource by poll URL and runs the task only on success. The notification callback
     * is completed before the task runs, when one is given.
     */
    static void pollRequest(String tag, PollSuccessTask task, String pollUrl,
                                     NotificationProcessCallback notificationProcessCallback, CPaaSCallService callService) {
        RestCallback<PollUrl.Response> callback = new RestCallback<PollUrl.Response>("PollUrlResponseHandler")
        {
            @Override
            public void onRestSuccess(Call<PollUrl.Response> retrofitCall, Response<PollUrl.Response> response)
            {
                LogManager.log(LogLevel.TRACE, tag,  "sendPollUrlRequestToServer sent successfully.");

                //Notification received...
                if (notificationProcessCallback != null) {
                    notificationProcessCallback.onSuccess();
                }

                task.doTask(retrofitCall, response);
            }

            @Override
            public void onRestError(Call<PollUrl.Response> call, Response<PollUrl.Response> response, MobileError error)
            {
                // A REST error response is routed through onFail with a null throwable. Both kinds
                // of failure therefore reach the callback the same way, and the task never runs.
                onFail(call, null, error);

            }

            @Override
            public void onFail(Call<PollUrl.Response> call, Throwable throwable, MobileError error)
            {
                LogManager.log(LogLevel.TRACE, tag,  "sendPollUrlRequestToServer failed because of : " + error.getErrorMessage());
                if (notificationProcessCallback != null) {
                    notificationProcessCallback.onFail(error);
                }

            }
        };

        CallRestAdapter.sendPollUrlRequest(callService.getUserInfo(), pollUrl, callback);
    }

    interface PollSuccessTask {
        void doTask(final Call<PollUrl.Response> retrofitCall, final Response<PollUrl.Response> response);
    }
}
