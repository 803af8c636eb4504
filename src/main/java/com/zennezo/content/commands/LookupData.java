/*
 * Immutable holder that pairs a local row id with a key, a hash and an int state, with no behavior
 * of its own.
 */
package com.zennezo.content.commands;

public final class LookupData {
    public final String key;
    public final String hash;
    public final long localId;
    public final int state;

    public LookupData(long localId, String key, String hash, int state) {
        this.key = key;
        this.hash = hash;
        this.localId = localId;
        this.state = state;
    }
}
