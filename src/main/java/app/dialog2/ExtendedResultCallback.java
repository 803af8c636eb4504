package app.dialog2;

/**
 * Interface for the callback that is called from dialog fragments to return result back to host
 */
public interface ExtendedResultCallback extends ResultCallback {

    /**
     * Notify about the flow step change.
     */
    void onStepChanged(int state);
}
