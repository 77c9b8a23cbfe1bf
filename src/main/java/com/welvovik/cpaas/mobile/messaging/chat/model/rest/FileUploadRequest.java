/*
 * Turns the content behind an Android content Uri into a multipart form part for an OkHttp upload.
 * The constructor looks up the MIME type through the application ContentResolver and fails early
 * when none is known. It then wraps the Uri in InputStreamRequestBody, which reads the bytes only
 * when OkHttp writes the request. Callers take the finished part from getPart.
 */
package com.welvovik.cpaas.mobile.messaging.chat.model.rest;

import android.content.ContentResolver;
import android.net.Uri;

import com.welvovik.cpaas.mobile.utilities.Globals;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a multipart "picture" part from a content Uri and keeps it for the upload.
 */
public class FileUploadRequest {

    private final MultipartBody.Part part;

    /*
        |-----------------------------------------------------------------|
        |                          INNER CLASSES                          |
        |-----------------------------------------------------------------|
    */

    class InputStreamRequestBody extends RequestBody {
        private final MediaType contentType;
        private final Uri uri;
        private final ContentResolver contentResolver;

        /**
         * A null Uri is rejected here, so the failure surfaces when the request is built rather
         * than later inside writeTo.
         */
        InputStreamRequestBody(MediaType contentType, ContentResolver contentResolver, Uri uri) throws Exception {
            if (uri == null) {
                throw new NullPointerException("uri == null");
            }
            this.contentType = contentType;
            this.contentResolver = contentResolver;
            this.uri = uri;
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() throws IOException {
            // Returning -1 tells OkHttp the length is unknown, so the part is sent without a
            // Content-Length header and the whole multipart body's length is unknown too.
            return -1; // Length unknown
        }

        @Override
        public void writeTo(@NotNull BufferedSink sink) throws IOException {
            // The stream is reopened on every call, so this body can be written more than once.
            Source source = Okio.source(contentResolver.openInputStream(uri));
            Throwable primaryError = null;
            try {
                sink.writeAll(source);
            } catch (Throwable writeError) {
                primaryError = writeError;
                throw writeError;
            } finally {
                if (source != null) {
                    // If writing failed, an error from close is attached as suppressed so the
                    // write error is what propagates; after a successful write, a close error is
                    // thrown itself.
                    if (primaryError != null) {
                        try {
                            source.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        source.close();
                    }
                }
            }
        }
    }

    public FileUploadRequest(Uri picUri) throws Exception{
        ContentResolver resolver = Globals.getApplicationContext().getContentResolver();
        // getType returns a MIME type such as "image/png".
        String mimeType = resolver.getType(picUri);

        if(mimeType==null)
            throw new Exception("MIME type is null");

        // MediaType.parse can return null for a malformed type string, and then the part carries
        // no Content-Type.
        RequestBody file = new InputStreamRequestBody(MediaType.parse(mimeType), resolver, picUri);
        // Both the form field name and the filename are the literal "picture", whatever name the
        // Uri's content has.
        part = MultipartBody.Part.createFormData("picture", "picture" , file);
    }

    public MultipartBody.Part getPart() {
        return part;
    }
}
