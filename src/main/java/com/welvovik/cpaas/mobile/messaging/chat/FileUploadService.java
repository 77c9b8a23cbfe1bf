/*
 * Retrofit interface that POSTs one multipart file part to the chat objects path for the given
 * username. It sends the caller's Authorization header and returns the parsed upload response.
 */
package com.welvovik.cpaas.mobile.messaging.chat;

import com.welvovik.cpaas.mobile.messaging.chat.model.rest.FileUploadResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface FileUploadService {
    @Multipart
    @POST("cpaas/nms/v1/chat/{username}/objects")
    Call<FileUploadResponse> upload(@Path("username") String username,
                                    @Header("Authorization") String authorization,
                                    @Part MultipartBody.Part file);
}
