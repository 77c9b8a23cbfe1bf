package com.welvovik.cpaas.mobile.utilities.rest;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each Retrofit request and its response status at TRACE. Bodies are not read, so streamed
 * downloads pass through untouched.
 */
public class RestLogger implements Interceptor {

    private static final String TAG = "RestLogger";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Wall-clock start; the logged time spans chain.proceed, so it covers the network exchange
        // and any later interceptors.
        long start = System.currentTimeMillis();
        LogManager.log(LogLevel.TRACE, TAG, "Request: " + request.method() + " " + request.url());
        // If proceed throws, the exception passes on and no response line is logged.
        Response response = chain.proceed(request);
        LogManager.log(LogLevel.TRACE, TAG, "Response " + (System.currentTimeMillis() - start) + " ms: "
                + response.code() + " " + response.message() + " for " + request.url());
        return response;
    }
}
