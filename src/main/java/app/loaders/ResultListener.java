package app.loaders;

import androidx.annotation.Nullable;

import app.feed.model.UserReactions;

/**
 * Receives the user's reactions to the requested messages; null when the request failed.
 */
public interface ResultListener {
    void onResult(@Nullable UserReactions result);
}
