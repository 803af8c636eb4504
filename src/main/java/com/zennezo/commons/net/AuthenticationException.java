/*
 * Signals a failed authentication as a CommandExecutionException that carries only a message.
 */
package com.zennezo.commons.net;

public class AuthenticationException extends CommandExecutionException {

    public AuthenticationException(String message) {
        super(message);
    }
}
