package app.community2;

/**
 * Told when the user asks a list that failed to load to try again.
 */
public interface LoadMoreListener {
    void onRetry();
}
