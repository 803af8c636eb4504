package com.zennezo.content;

import com.zennezo.commons.net.CommandExecutionException;

/**
 * The local data lacks a value that the command needs.
 */
public class MissingDataException extends CommandExecutionException {
    public MissingDataException(String message) {
        super(message);
    }
}
