/*
 * Carries either a value or a failure made of a code, an exception and a message, read through
 * overridable getters so DelegatingOutcome can forward them. getCommandErrorCode gives
 * Integer.MIN_VALUE for a null exception or one that is not a CommandExecutionException.
 */
package com.zennezo.utils;

import com.zennezo.commons.net.CommandExecutionException;

public class Outcome<T> {
    public T value;
    public Exception exception;
    public String message;
    public int code;

    public Outcome(T value) {
        this.value = value;
    }

    public Outcome(int code, Exception exception, String message) {
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public final int getCommandErrorCode() {
        Exception exception = this.exception;
        if (exception instanceof CommandExecutionException) {
            return ((CommandExecutionException) exception).errorCode;
        }
        return Integer.MIN_VALUE;
    }

    public void refresh() {
    }

    public T getValue() {
        return this.value;
    }

    public Exception getException() {
        return this.exception;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }
}
