package app.taskloader;

/**
 * A {@link LoadListener} that keeps the loader's latest result for its observers.
 */
public interface OnLoadCompleteListener extends LoadListener {
}
