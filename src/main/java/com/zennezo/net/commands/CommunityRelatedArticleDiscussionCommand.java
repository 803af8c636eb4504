/*
 * Gathers community content related to one topic by running two other commands in turn, a
 * related-articles request and then a related-topics request. Each lookup turns a failed or empty
 * response into a zero-length array instead of null. run() then packs both arrays into a
 * RelatedInfo under EXTRA_INFO, and getFeed() reads it back. The command can be parcelled; fields
 * are written and read in the same fixed order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.RelatedArticle;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.RelatedInfo;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.util.List;

public class CommunityRelatedArticleDiscussionCommand extends ServiceCommand {
    public static final String TAG = CommunityRelatedArticleDiscussionCommand.class.getName();

    /**
     * Key under which run() stores the RelatedInfo; getFeed() reads the same key, so both must
     * stay in step.
     */
    public static final String EXTRA_INFO = TAG + ".INFO";

    @Nullable
    public final Account account;

    @NonNull
    public final Topic topic;

    /**
     * Forwarded only to the related-topics request; the articles request takes just the account
     * and topic.
     */
    public final Group group;

    public CommunityRelatedArticleDiscussionCommand(@Nullable Account account, @NonNull Topic topic, Group group) {
        this.account = account;
        this.topic = topic;
        this.group = group;
    }

    @Override
    @NonNull
    public Bundle run() {
        Context context = getContext();
        Bundle result = new Bundle();
        // The two lookups run one after the other, articles first, and their results are combined
        // only after both return.
        RelatedArticle[] relatedArticles = fetchRelatedArticles(context);
        Topic[] relatedTopics = fetchRelatedTopics(context);
        // An error is reported only when both arrays are empty. For example, if articles fail and
        // topics return zero items, the result is ERROR 500. One article and zero topics gives
        // SUCCESS 200 with an empty topics array inside the RelatedInfo.
        if (relatedArticles.length == 0 && relatedTopics.length == 0) {
            Status.ERROR.setStatus(result, 500);
        } else {
            RelatedInfo info = new RelatedInfo(relatedArticles, relatedTopics);
            result.putParcelable(EXTRA_INFO, info);
            Status.SUCCESS.setStatus(result, 200);
        }
        return result;
    }

    @NonNull
    public final RelatedArticle[] fetchRelatedArticles(@NonNull Context context) {
        // Starting with an empty array means any failed or empty response returns length 0, never
        // null, which run() depends on for its length check.
        RelatedArticle[] relatedArticles = new RelatedArticle[0];
        GetCommunityRelatedArticlesCommand articlesCommand =
                new GetCommunityRelatedArticlesCommand(account, topic);
        Bundle articlesResponse = articlesCommand.call(context);
        // Any status other than SUCCESS skips the feed and keeps the empty array.
        if (Status.getStatus(articlesResponse) == Status.SUCCESS) {
            List<RelatedArticle> articles = GetCommunityRelatedArticlesCommand.getFeed(articlesResponse).asList();
            if (!articles.isEmpty()) {
                relatedArticles = articles.toArray(new RelatedArticle[articles.size()]);
            }
        }
        return relatedArticles;
    }

    @NonNull
    public final Topic[] fetchRelatedTopics(@NonNull Context context) {
        Topic[] relatedTopics = new Topic[0];
        GetCommunityRelatedTopicsCommand topicsCommand =
                new GetCommunityRelatedTopicsCommand(account, topic, group);
        Bundle topicsResponse = topicsCommand.call(context);
        if (Status.getStatus(topicsResponse) == Status.SUCCESS) {
            List<Topic> topics = GetCommunityRelatedTopicsCommand.getFeed(topicsResponse).asList();
            Log.d(TAG, "Found related discussions: " + topics.size());
            // No emptiness check is needed here, because an empty list converts to a zero-length
            // array anyway.
            relatedTopics = topics.toArray(new Topic[topics.size()]);
        }
        return relatedTopics;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order account, topic, group must match the reads in the Parcel constructor, or
        // fields will be restored into the wrong slots.
        dest.writeParcelable(account, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(group, flags);
    }

    public CommunityRelatedArticleDiscussionCommand(Parcel src) {
        account = src.readParcelable(Account.class.getClassLoader());
        topic = src.readParcelable(Topic.class.getClassLoader());
        group = src.readParcelable(Group.class.getClassLoader());
    }

    public static final Parcelable.Creator<CommunityRelatedArticleDiscussionCommand> CREATOR =
            new Parcelable.Creator<CommunityRelatedArticleDiscussionCommand>() {
                @Override
                public CommunityRelatedArticleDiscussionCommand createFromParcel(Parcel p) {
                    return new CommunityRelatedArticleDiscussionCommand(p);
                }

                @Override
                public CommunityRelatedArticleDiscussionCommand[] newArray(int size) {
                    return new CommunityRelatedArticleDiscussionCommand[size];
                }
            };

    /**
     * Returns null for a bundle from the error path, since EXTRA_INFO is set only on success.
     */
    @Nullable
    public static RelatedInfo getFeed(@NonNull Bundle bundle) {
        return bundle.getParcelable(EXTRA_INFO);
    }
}
