package app.error;

/**
 * Told the player once its view is set up.
 */
public interface RequestCallback {
    void onMapReady(RequestContext callback);
}
