package com.zennezo.net;

/**
 * A service call failed before it could produce a result.
 */
public class ServiceException extends Exception {
    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
