/*
 * An unchecked exception for failed commands that can also carry a numeric error code.
 */
package com.zennezo.commons.net;

public class CommandExecutionException extends RuntimeException {
    /**
     * Integer.MIN_VALUE marks that no error code has been set.
     */
    public int errorCode = Integer.MIN_VALUE;

    public CommandExecutionException(String message) {
        super(message);
    }

    public CommandExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
