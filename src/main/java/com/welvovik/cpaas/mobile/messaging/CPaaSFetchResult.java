/*
 * Holds one page of fetched data and, optionally, a function that fetches the next page. hasNext
 * is fixed at construction by whether that function was given, and getNext either calls it or
 * fails the callback.
 */
package com.welvovik.cpaas.mobile.messaging;

import com.welvovik.cpaas.mobile.messaging.api.FetchCallback;
import com.welvovik.cpaas.mobile.messaging.api.FetchResult;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

public class CPaaSFetchResult<T> implements FetchResult<T> {
    private T result;
    private boolean hasNext;
    private NextFunction nextFunction;

    public CPaaSFetchResult(T value){
        this(value, null);
    }

    public CPaaSFetchResult(T value, NextFunction next){
        result = value;
        hasNext = next != null;
        nextFunction = next;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public void getNext(final FetchCallback callback) {
        // Without a next function the callback gets an ERROR_VALIDITY failure rather than an
        // exception being thrown.
        if (hasNext) {
            nextFunction.getNext(callback);
        } else {
            callback.onFail(new MobileError(ErrorType.ERROR_VALIDITY, "Next page is not available"));
        }
    }

    @FunctionalInterface
    public interface NextFunction{
        void getNext(FetchCallback callback);
    }
}
