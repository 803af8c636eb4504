package com.zennezo.net.commands;

import com.zennezo.commons.net.CommandExecutionException;

/**
 * Carries only a message with no cause, so the interrupting exception is not chained.
 */
public class RequestInterruptedException extends CommandExecutionException {
    /**
     * Creates new {@link RequestInterruptedException} with specific message.
     *
     * @param detailsMessage exception details message.
     */
    public RequestInterruptedException(String detailsMessage) {
        super(detailsMessage);
    }
}
