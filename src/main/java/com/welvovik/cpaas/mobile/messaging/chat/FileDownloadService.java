/*
 * Retrofit interface that streams a file from an absolute URL with the given Authorization header,
 * without buffering the whole body in memory.
 */
package com.welvovik.cpaas.mobile.messaging.chat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadService {
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String urlString, @Header("Authorization") String authorization);
}
