package com.zennezo.ui.fragment.discussion;

import app.feed.model.Topic2;

/**
 * A screen showing one community discussion: the page it reports itself as, the layout and tag it
 * is shown with, and the discussion's topic.
 */
public interface DiscussionScreen {
    String getPageSection();

    String getPageType();

    String getFragmentTag();

    int getLayoutId();

    Topic2 getTopic();
}
