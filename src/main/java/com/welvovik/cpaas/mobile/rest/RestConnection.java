package com.welvovik.cpaas.mobile.rest;

import static android.content.ContentValues.TAG;

import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Performs one blocking HTTP exchange; callers run it off the main thread. Every failure is
 * rethrown as MobileException after the connection is released.
 */
class RestConnection {

    RestResponse executeRequest(RestRequest restRequest) throws MobileException {
        HttpURLConnection urlConnection = null;
        URL restUrl = null;
        SSLContext sslContext = null;
        RestResponse restResponse = new RestResponse();

        try {
            restUrl = new URL(restRequest.getURL());
        } catch (MalformedURLException e) {
            throw new MobileException(ErrorType.ERROR_SYSTEM, e.getMessage());
        }

        // openConnection errors are reported as ERROR_SECURITY, not as network errors.
        try {
            urlConnection = (HttpURLConnection) restUrl.openConnection();
        } catch (Exception e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw new MobileException(ErrorType.ERROR_SECURITY, e.getLocalizedMessage());
        }

        String requestMethod = restRequest.getMethod();
        List<RestParameter> headers = restRequest.getHeader().getMessageHeader();
        String data = null;
        String result = "";

        try {
            // Only POST and PUT bodies are written; a body on other methods is ignored.
            if (requestMethod.equals("POST") || requestMethod.equals("PUT")) {
                urlConnection.setDoOutput(true);
                data = restRequest.getBody().toString();
            }

            // Set before the caller's headers so a Content-Type among them replaces this default.
            urlConnection.setRequestProperty("Content-Type","application/json");
            urlConnection.setRequestMethod(requestMethod);
            // Read timeout 30 000 ms, connect timeout 20 000 ms.
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setConnectTimeout(20 * 1000);

            // Parse the headers
            for (RestParameter header : headers) {
                urlConnection.setRequestProperty(header.getName(), header.getValue());
            }

            // If the request body is set then send it
            if (data != null) {
                writeOutputStreamAndFlush(urlConnection, data);
            }

            // A non-2xx status makes getInputStream throw, so the error stream is read instead and
            // the server's error body still reaches the handler.
            InputStream input = null;
            try {
                // obtaining input stream from the connection
                input = urlConnection.getInputStream();
            } catch (IOException e) {
                // falling back to the error stream
                input =  urlConnection.getErrorStream();
            }
            // we may not be able to open the stream
            if (input == null) {
                LogManager.log(LogLevel.WARNING, TAG, "input stream can not be accessed. Error code : " + urlConnection.getResponseCode());
                LogManager.log(LogLevel.TRACE, TAG, "Error Debug : ");
                LogManager.log(LogLevel.TRACE, TAG, "  -> Headers");
                for (RestParameter header : headers) {
                    LogManager.log(LogLevel.TRACE, TAG, "      " + header.getName() + " = " + header.getValue());
                }
                LogManager.log(LogLevel.TRACE, TAG, "  -> Body");
                LogManager.log(LogLevel.TRACE, TAG, "      " + data);
                LogManager.log(LogLevel.TRACE, TAG, "  -> Error Code : " + urlConnection.getResponseCode());

                // Input stream null means neither a body nor an error body exists; this is
                // surfaced as ERROR_NETWORK.
                MobileException KRPException = new MobileException(ErrorType.ERROR_NETWORK, "Input stream is NULL.");

                // This is made to avoid leaking of networking connection
                urlConnection.disconnect();
                throw KRPException;
            }

            //Convert result into String by using local method
            result = convertStreamToString(input);
            //This is made to avoid leaking of networking connection
            urlConnection.disconnect();

            // Status and header fields stay readable after disconnect because they were cached
            // once the body was read.
            restResponse.setResponseCode(urlConnection.getResponseCode());
            restResponse.setResponseBody(result);

            RestHeader header = new RestHeader();
            // On HttpURLConnection the status line is usually stored under a null key and listed
            // first; the code takes the first key as the reason phrase. If the map is empty,
            // next() throws and this becomes ERROR_SYSTEM.
            Map<String, List<String>> map = urlConnection.getHeaderFields();
            Iterator<String> iterator = map.keySet().iterator();

            //Storing response reason phrase from the first header entry
            restResponse.setReasonPhrase(map.get(iterator.next()).get(0));
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Only the first value of a repeated header is kept.
                String val = map.get(key).get(0);
                header.addHeaderItem(key, val);
            }
            restResponse.setResponseHeader(header);

        } catch (MobileException e) {
            throw e;
        } catch (Exception e) {
            urlConnection.disconnect();
            throw new MobileException(ErrorType.ERROR_SYSTEM, e.getLocalizedMessage());
        }

        return restResponse;
    }

    /**
     * Lines are rejoined with "\n", so CRLF endings become LF and a final newline is always added;
     * read errors are logged and rethrown unchecked.
     */
    private String convertStreamToString(InputStream is) {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            // Decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : "
                    + e.getLocalizedMessage());
            throw new RuntimeException(e.getLocalizedMessage(), e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: " + e.getClass() + " : " + e.getLocalizedMessage());
            }
        }

        return sb.toString();
    }

    /**
     * The stream is closed even when write fails; the IOException still propagates to the caller.
     */
    private void writeOutputStreamAndFlush(HttpURLConnection httpUrlConnection, String body) throws IOException {
        // open an output stream for the post body
        OutputStream os = null;
        try {
            os = httpUrlConnection.getOutputStream();

            // Encodes with the platform default charset.
            os.write(body.getBytes());
            os.flush();
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

}
