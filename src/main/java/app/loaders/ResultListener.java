package app.loaders;

import androidx.annotation.NonNull;

import app.feed.model.FeedResult;

/**
 * Receives a finished FeedResult, which is declared non-null.
 */
public interface ResultListener {
    void onResult(@NonNull FeedResult result);
}
