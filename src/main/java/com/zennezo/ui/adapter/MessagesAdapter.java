/*
 * Contract for a message list adapter: it maps a page number to an item position, finds a position
 * for a ScrollInfo, and takes the topic, related info and ad it shows. The remaining setters
 * register click listeners for related articles, discussions, message entries, image links,
 * overflow menus, text links and group joining.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.RelatedArticle;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.RelatedInfo;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.fragment.discussion.ScrollInfo;
import com.zennezo.utils.ClickableSpanCallback;

public interface MessagesAdapter {
    int getItemPosition(int page);
    int find(@NonNull ScrollInfo scrollInfo);
    void setTopic(@NonNull Topic topic);
    void setArticleEntryClickListener(@Nullable EntryClickListener<RelatedArticle> entryClickListener);
    void setDiscussionEntryClickListener(@Nullable EntryClickListener<Topic> entryClickListener);
    void setEntryClickListener(@Nullable MessageEntryClickListener<Message> entryClickListener);
    void setOnImageLinkClickListener(@Nullable OnImageClickListener onImageLinkClickListener);
    void setOverflowMenuClickListener(@Nullable EntryOverflowMenuClickListener<Message> overflowMenuClickListener);
    void setOnLinkClickListener(@Nullable ClickableSpanCallback onLinkClickListener);
    void setRelatedInfo(@Nullable RelatedInfo relatedInfo);
    /**
     * This is the one listener setter marked non-null; every other listener setter here accepts
     * null.
     */
    void setJoinGroupClickListener(@NonNull EntryClickListener2<Group> joinGroupClickListener);
    void setAd(@Nullable PregnancyFeed.AbstractAdEntry<?> ad);
}
