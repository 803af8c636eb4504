package com.zennezo.net;

import com.zennezo.commons.net.CommandExecutionException;

/**
 * The local data changed while a sync was running, so its result no longer applies.
 */
public class RevisionMismatchException extends CommandExecutionException {
    public RevisionMismatchException(String message) {
        super(message);
    }
}
