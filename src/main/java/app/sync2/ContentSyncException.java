package app.sync2;

/**
 * A checked exception that only wraps a cause, taking its message from it.
 */
public final class ContentSyncException extends Exception {

    public ContentSyncException(Throwable cause) {
        super(cause);
    }
}
