/*
 * A CorruptedException without a message that signals a corrupted user database; its protected
 * constructor limits creation to this package and to subclasses.
 */
package com.zennezo.content;

import com.zennezo.commons.net.CommandExecutionException;

public class UserDBCorruptedException extends CommandExecutionException {
    protected UserDBCorruptedException() {
        super(null);
    }
}
