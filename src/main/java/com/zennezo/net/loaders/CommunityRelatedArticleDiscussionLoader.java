/*
 * Requests discussion information related to a given topic and group on a background executor and
 * returns it unchanged as a RelatedInfo. onSubmitCommand builds the request from the stored
 * account, topic and group, and onSuccess reads the result from the reply bundle with the same
 * command class's getFeed. The account may be null.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.RelatedInfo;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.CommunityRelatedArticleDiscussionCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class CommunityRelatedArticleDiscussionLoader extends AbstractExecutorAsyncLoader<RelatedInfo> {

    public final Account account;
    public final Topic topic;
    public final Group group;

    public CommunityRelatedArticleDiscussionLoader(@NonNull Context context,
                                                   @Nullable Account account,
                                                   @NonNull Topic topic,
                                                   @NonNull Group group) {
        super(context);
        this.account = account;
        this.topic = topic;
        this.group = group;
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new CommunityRelatedArticleDiscussionCommand(account, topic, group);
    }

    @Override
    @NonNull
    public LoaderResponse<RelatedInfo> onSuccess(@NonNull Bundle replyBundle) {
        // There is no onFailure override here, so error replies are handled by the superclass.
        return new LoaderResponse<>(CommunityRelatedArticleDiscussionCommand.getFeed(replyBundle));
    }
}
