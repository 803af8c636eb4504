/*
 * Fetches a page of messages for a community topic, along with the topic itself and its group, by
 * running GetCommunityTopicDataCommand through the executor-based loader base class. onSuccess
 * packs feed, topic and group into a TopicFeedWrapper and returns it inside a
 * SimplePagedLoaderResponse. Callers therefore see the feed as ordinary data, while the static
 * getTopic and getGroup unwrap the same object to reach the other two values. Those helpers cast
 * through two levels of wrapping, so they should only be given responses produced by onSuccess.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.GetCommunityTopicDataCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LoaderResponseWrapper;
import com.zennezo.utils.SimplePagedLoaderResponse;

public class CommunityTopicDataLoader extends AbstractExecutorAsyncLoader<FeedPage<Message>> {
    public final Account account;
    public final GroupType groupType;
    public final String topicId;
    public final boolean refresh;

    public CommunityTopicDataLoader(@NonNull Context context, Account account, @NonNull GroupType groupType, @NonNull String topicId, boolean refresh) {
        super(context);
        this.account = account;
        this.groupType = groupType;
        this.topicId = topicId;
        this.refresh = refresh;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public @NonNull LoaderResponse<FeedPage<Message>> onSuccess(@NonNull Bundle bundle) {
        // The feed must not be null, because isComplete is called on it below.
        FeedPage<Message> feed = GetCommunityTopicDataCommand.getFeed(bundle);
        Topic topic = GetCommunityTopicDataCommand.getTopic(bundle);
        Group group = GetCommunityTopicDataCommand.getGroup(bundle);
        // The three paging arguments are the constant 1. Only the last argument varies, taken from
        // whether the feed reports itself complete.
        return new SimplePagedLoaderResponse<>(
                new TopicFeedWrapper(feed, topic, group),
                1,
                1,
                1,
                feed.isComplete());
    }

    @Override
    @NonNull
    public LoaderResponse<FeedPage<Message>> onFailure(@NonNull Bundle bundle) {
        // Failure keeps the same constant paging values but always passes true as the last
        // argument, where onSuccess takes it from the feed.
        return new SimplePagedLoaderResponse<>(super.onFailure(bundle), 1, 1, 1, true);
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunityTopicDataCommand(account, groupType, topicId, refresh);
    }

    @NonNull
    public static Topic getTopic(@NonNull LoaderResponse<FeedPage<Message>> response) {
        // Casts the response to LoaderResponseWrapper, then its wrapped value to TopicFeedWrapper.
        // Either cast throws ClassCastException if the response was built any other way.
        return ((TopicFeedWrapper) ((LoaderResponseWrapper) response).getWrapped()).getTopic2();
    }

    @NonNull
    public static Group getGroup(@NonNull LoaderResponse<FeedPage<Message>> response) {
        return ((TopicFeedWrapper) ((LoaderResponseWrapper) response).getWrapped()).getGroup2();
    }

    /**
     * A LoaderResponse that carries the topic and group beside the feed data; its getters return
     * the fields unchanged.
     */
    public static final class TopicFeedWrapper extends LoaderResponse<FeedPage<Message>> {
        public final Topic topic;
        public final Group group;

        public TopicFeedWrapper(FeedPage<Message> data, Topic topic, Group group) {
            super(data);
            this.topic = topic;
            this.group = group;
        }

        public Topic getTopic2() {
            return topic;
        }

        public Group getGroup2() {
            return group;
        }
    }
}
