package app.imageloader;

/**
 * Defines callback for load image result.
 */
public interface ImageCallback {
    /**
     * Called if image has been loaded.
     */
    void onSuccess();

    /**
     * Called if image loading has failed.
     */
    void onFailure();
}
