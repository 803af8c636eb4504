/*
 * Carries the outcome of a load: either the data given to the one-argument constructor, or a
 * response code, message and exception from the other constructor. getCustomErrorCode reads an
 * error code only out of a CommandExecutionException.
 */
package com.zennezo.utils;

import com.zennezo.commons.net.CommandExecutionException;

public class LoaderResponse<T> {

    public int responseCode;

    public String message;

    public T data;

    public Exception exception;

    public LoaderResponse(T data) {
        this.data = data;
    }

    public LoaderResponse(int responseCode, String message, Exception exception) {
        this.responseCode = responseCode;
        this.message = message;
        this.exception = exception;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Drops only the data reference; code, message and exception stay set.
     */
    public void recycle() {
        data = null;
    }

    public int getCustomErrorCode() {
        if (getException() instanceof CommandExecutionException) {
            return ((CommandExecutionException) getException()).getErrorCode();
        }
        // Integer.MIN_VALUE marks that no custom code exists, including when exception is null,
        // since instanceof is false for null.
        return Integer.MIN_VALUE;
    }
}
