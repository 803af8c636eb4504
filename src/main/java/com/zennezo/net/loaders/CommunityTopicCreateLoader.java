/*
 * Submits a command that creates a community topic from a title, a message, an optional caption
 * and optional attachment URIs, then turns the command's result bundle into the created Topic.
 * Each loader gets its own action string, made of a shared prefix plus a counter value. Two
 * loaders built one after the other therefore listen for different actions, for example actionPost
 * + "0" and then actionPost + "1". The constructor fixes that action and every request field.
 * onSubmitCommand sends the action with the command, and onSuccess reads the topic back out of the
 * returned data.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.CommunityTopicCreateCommand;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.concurrent.atomic.AtomicInteger;

public class CommunityTopicCreateLoader extends AbstractLoader<Topic> {
    /**
     * Shared by every instance. getAndIncrement gives each constructor call a distinct value even
     * when loaders are created on several threads at once, until the int wraps past
     * Integer.MAX_VALUE.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final String actionPost = CommunityTopicCreateLoader.class.getName() + ".ACTION_POST";

    @NonNull
    public final Account account;
    @NonNull
    public final GroupType groupType;
    @NonNull
    public final String groupId;
    @NonNull
    public final String title;
    @NonNull
    public final CharSequence message;
    @Nullable
    public final CharSequence caption;
    @Nullable
    public final Uri[] attachments;
    public final boolean notifyMembers;

    public CommunityTopicCreateLoader(@NonNull Context context,
                                      @NonNull Account account,
                                      @NonNull GroupType type,
                                      @NonNull String groupId,
                                      @NonNull String title,
                                      @NonNull CharSequence message,
                                      @Nullable CharSequence caption,
                                      @Nullable Uri[] images,
                                      boolean notifyMembers) {
        // The filter holds exactly one action, which onSubmitCommand reads back with getAction(0).
        super(context, new IntentFilter(actionPost + (requestCounter.getAndIncrement())));
        this.account = account;
        this.groupType = type;
        this.groupId = groupId;
        this.title = title;
        this.message = message;
        this.caption = caption;
        // The images argument is stored as attachments by reference. Changing the caller's array
        // before submission changes what the command receives.
        this.attachments = images;
        this.notifyMembers = notifyMembers;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public void onSubmitCommand(Context context) {
        CommunityTopicCreateCommand cmd = new CommunityTopicCreateCommand(
                account,
                groupType,
                groupId,
                title,
                message,
                caption,
                attachments,
                notifyMembers);
        // Index 0 matches the single action added in the constructor. If more actions are ever
        // added to the filter, this lookup must pick the intended one.
        cmd.submit(context, getFilter().getAction(0));
    }

    @Override
    public LoaderResponse<Topic> onSuccess(String action, Bundle data) {
        return new LoaderResponse<>(CommunityTopicCreateCommand.getCreatedTopic(data));
    }
}
