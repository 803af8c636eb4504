package app.sync2;

/**
 * A checked exception that only wraps a cause; its message comes from that cause.
 */
public final class ContentSaveException extends Exception {

    public ContentSaveException(Throwable cause) {
        super(cause);
    }

}
