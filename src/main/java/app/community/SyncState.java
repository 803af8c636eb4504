package app.community;

/**
 * Holds an articlesOnly flag and a timestamp as plain mutable fields, with no behaviour of its
 * own.
 */
public final class SyncState {
    public boolean articlesOnly;
    public long timestamp;
}
