package com.zennezo.ui.fragment.discussion;

import androidx.annotation.NonNull;

import app.feed.model.Message2;

/**
 * The listener of a message's reaction picker (the tree screen's popup on the like button): told
 * which reaction was picked for which message. CommunityMessagesTreeListener sends it.
 */
public interface BackToTopProvider {
    void onReactionSelected(@NonNull Message2 message, int reaction);
}
