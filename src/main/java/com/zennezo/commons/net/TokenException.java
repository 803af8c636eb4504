/*
 * Signals a token failure as a CommandExecutionException that carries only a message.
 */
package com.zennezo.commons.net;

public class TokenException extends CommandExecutionException {

    public TokenException(String message) {
        super(message);
    }
}
