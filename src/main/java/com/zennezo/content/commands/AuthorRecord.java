/*
 * Immutable value pairing a local user row id with an author guid and an integer state, each set
 * once by the constructor and never changed.
 */
package com.zennezo.content.commands;

import androidx.annotation.NonNull;

public final class AuthorRecord {
    @NonNull public final String guid;

    public final long userId;

    public final int state;

    public AuthorRecord(long userId, @NonNull String providerId, @NonNull String guid, int state) {
        this.guid = guid;
        this.userId = userId;
        this.state = state;
    }
}
