/*
 * Callback for a tap on a topic collection's view-all control.
 */
package com.zennezo.ui.fragment;

import com.zennezo.content.model.articles.LinkListWidget;

public interface TopicCollectionClickListener {

    void onTopicCollectionViewAllClick(LinkListWidget articleCollection);
}
