package app.taskloader;

/**
 * Receives the results a {@link Loader} delivers, on the main thread.
 */
public interface LoadListener {

    void setValue(Object value);
}
