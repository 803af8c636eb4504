package app.callback;

/**
 * Receives the outcome of one step of an ad request: the list of the bidders' results, or the
 * request built from them.
 */
public interface AdResultCallback {
    void accept(Object result);
}
