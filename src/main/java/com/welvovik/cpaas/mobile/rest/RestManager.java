/*
 * Runs REST requests off the calling thread and hands each result back through a
 * RestResponseHandler. Each execute overload first checks that the network is available, attaches
 * the handler to the request, and starts a fresh ServiceAsyncTask on the shared AsyncTask thread
 * pool. The task runs RestConnection.executeRequest in the background and stores either the
 * response or the MobileException in a ServiceAsyncTaskResult. onPostExecute then passes a
 * runnable to the manager's ThreadDispatcher, which calls the handler's parseException or
 * parseRestResponse. One shared instance is reached through getInstance, and setManager can
 * replace it.
 */
package com.welvovik.cpaas.mobile.rest;

import android.os.AsyncTask;

import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadDispatcher;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.network.NetworkUtility;

import java.util.Arrays;

import org.json.JSONObject;

public class RestManager
{
    private final String TAG = "RestManager";
    /**
     * Shared instance, built on the first getInstance call or replaced through setManager.
     */
    private static RestManager manager = null;
    /**
     * Used by every ServiceAsyncTask of this manager to run the handler callbacks once a request
     * completes.
     */
    private ThreadDispatcher threadDispatcher;

    private RestManager()
    {
        threadDispatcher = new ThreadDispatcher();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RestManager getInstance()
    {
        if (manager == null)
            manager = new RestManager();
        return manager;
    }

    /**
     * Passing null makes the next getInstance call build a fresh manager.
     */
    public static void setManager(RestManager manager) {
        RestManager.manager = manager;
    }

    /**
     * Throws before anything is queued when the network is down; otherwise the handler is stored
     * on the request so the task can find it when the result arrives.
     */
    public void execute(final RestDeleteRequest restDeleteRequest, RestResponseHandler responseHandler) throws MobileException {
        executeCheck();
        final RestResponseHandler restResponseHandlerFinal = responseHandler;

        restDeleteRequest.setResponseHandler(restResponseHandlerFinal);
        ServiceAsyncTask backgroundProcessor = getBackgroundProcessor();
        // executeOnExecutor with the thread pool lets several requests run in parallel rather than
        // one after another.
        backgroundProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                restDeleteRequest);
    }

    public void execute(final RestGetRequest restGetRequest, RestResponseHandler responseHandler) throws MobileException {
        executeCheck();
        final RestResponseHandler restResponseHandlerFinal = responseHandler;

        restGetRequest.setResponseHandler(restResponseHandlerFinal);
        ServiceAsyncTask backgroundProcessor = getBackgroundProcessor();
        backgroundProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                restGetRequest);
    }

    /**
     * Unlike GET and DELETE, POST and PUT copy the JSON body into the handler's requestBody so the
     * failure log can show what was sent. A null body leaves requestBody untouched, but a non-null
     * body needs a non-null handler because the field is written directly.
     */
    public void execute(final RestPostRequest postRequest, RestResponseHandler responseHandler) throws MobileException {
        executeCheck();
        JSONObject body = postRequest.getBody();
        if (body != null) {
            responseHandler.requestBody = body.toString();
        }
        postRequest.setResponseHandler(responseHandler);
        ServiceAsyncTask backgroundProcessor = getBackgroundProcessor();
        backgroundProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                postRequest);
    }

    public void execute(RestPutRequest putRequest, RestResponseHandler responseHandler) throws MobileException {
        executeCheck();
        JSONObject body = putRequest.getBody();
        if (body != null) {
            responseHandler.requestBody = body.toString();
        }
        putRequest.setResponseHandler(responseHandler);
        ServiceAsyncTask backgroundProcessor = getBackgroundProcessor();
        backgroundProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                putRequest);
    }

    /**
     * A new task is needed for each request because an AsyncTask instance can run only once; a
     * subclass can override this to supply its own task.
     */
    protected ServiceAsyncTask getBackgroundProcessor() {
        return new ServiceAsyncTask();
    }

    /**
     * Carries one request through the pool; request and requestTime are set in doInBackground and
     * read later in onPostExecute to find the handler and measure elapsed time.
     */
    class ServiceAsyncTask extends AsyncTask<RestRequest, Void, ServiceAsyncTaskResult>
    {
        RestRequest request;
        private long requestTime;

        @Override
        protected ServiceAsyncTaskResult doInBackground(RestRequest... params)
        {
            ServiceAsyncTaskResult result = new ServiceAsyncTaskResult();
            try {
                // Only the first argument is used; each execute overload passes exactly one
                // request.
                request = params[0];
                requestTime = System.currentTimeMillis();
                LogManager.log(LogLevel.TRACE, TAG, "Request: Request sent: " + requestTime + " " + request.getMethod() + " " + request.getURL() + "\r\nHeaders: "+ Arrays.toString(request.getAllHeaders()) +"\r\nBody: " + request.getBody());
                RestConnection conn = new RestConnection();
                // Blocks on the network with a 20 s connect and 30 s read timeout, and also
                // returns non-2xx responses because executeRequest falls back to the error stream.
                result.setResponse(conn.executeRequest(request));
            } catch (MobileException e) {
                LogManager.log(LogLevel.ERROR, TAG, "Request: Request sent error:" + requestTime +", doInBackground(Object... params) :: Exception : " + e.getLocalizedMessage());
                // The failure is stored rather than thrown so onPostExecute can route it to the
                // handler's parseException.
                result.setException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ServiceAsyncTaskResult result) {
            threadDispatcher.dispatchTask(new Runnable() {
                @Override
                public void run() {
                    LogManager.log(LogLevel.INFO, TAG, "onPostExecute(RestResponse response)");
                    RestResponseHandler handler = request.getResponseHandler();
                    // doInBackground sets only one of exception or response, so checking the
                    // exception first chooses the path; with a null handler the outcome is only
                    // logged.
                    if (result.getException() != null) {
                        if (handler != null) {
                            handler.parseException(result.getException());
                        }
                    } else {
                        // Counts from just before the connection opened to when the dispatched
                        // runnable runs, so any queueing delay in the dispatcher is included.
                        long timeElapsedFromRequest = System.currentTimeMillis() - requestTime;
                        LogManager.log(LogLevel.TRACE, TAG, "Response " +timeElapsedFromRequest+" ms: Response received:" + requestTime + " Code: " + result.response.getResponseCode() +" Reason: " + result.response.getReasonPhrase() + " Body: \r\n" + result.response.getResponseBody());
                        if (handler != null) {
                            // Non-2xx codes also arrive here; parseRestResponse decides between
                            // onFinish and onFail.
                            handler.parseRestResponse(result.getResponse());
                        }
                    }
                }
            });
        }
    }

    /**
     * Outcome of one background request: the response on success or the exception on failure.
     */
    protected class ServiceAsyncTaskResult {
        private RestResponse response;
        private Exception exception;

        public RestResponse getResponse() {
            return response;
        }

        public void setResponse(RestResponse result) {
            this.response = result;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

    /**
     * Guard run by every execute overload before work is queued; protected so a subclass can
     * replace the availability check.
     */
    protected void executeCheck() throws MobileException {
        if (!NetworkUtility.getInstance().isNetworkAvailable()) {
            throw new MobileException(ErrorType.ERROR_NETWORK, "network is not available");
        }
    }

}
