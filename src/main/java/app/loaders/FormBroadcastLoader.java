/*
 * Posts a reply or new message through a MessageReplyCommand and waits for the answer as a
 * broadcast. The action is unique to each instance, built from actionPrefix and a counter.
 * onLoadStarted schedules the command with that action, and buildResult reads the posted Message2
 * and its PositionData from the reply into a MediaPair.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.community.MessageReplyCommand;
import app.feed.model.Message2;
import app.feed.model.PositionData;
import app.helpers.AppHelpers;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

import java.util.concurrent.atomic.AtomicInteger;

public final class FormBroadcastLoader extends BroadcastLoader {
    /**
     * This counter is separate from the other broadcast loaders' counters. Actions stay distinct
     * because each prefix starts with its own class name.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final String actionPrefix = FormBroadcastLoader.class.getName() + ".ACTION_POST";

    public final Account account;
    public final int postId;
    public final String name;
    public final String description;
    public final String category;
    public final String subject;
    public final CharSequence text;
    public final Uri[] images;
    public final boolean pinned;

    public FormBroadcastLoader(Context context,
                               @NonNull Account account,
                               int postId,
                               @NonNull String name,
                               @NonNull String description,
                               String category,
                               @Nullable String subject,
                               @Nullable CharSequence text,
                               @Nullable Uri[] videos,
                               boolean pinned) {
        // The per-instance action is fixed here, and onLoadStarted reads it back with
        // getAction(0).
        super(context, new IntentFilter(actionPrefix + requestCounter.getAndIncrement()));
        this.account = account;
        this.postId = postId;
        this.name = name;
        this.description = description;
        this.category = category;
        this.subject = subject;
        this.text = text;
        // The videos argument is stored as images and sent in the images slot of the command.
        this.images = videos;
        this.pinned = pinned;
        pendingDelivery = true;
    }

    @Override
    public final void onLoadStarted(@NonNull Context context) {
        // Sends all stored fields, with the filter's only action as the reply target.
        new MessageReplyCommand(account,
                postId,
                name,
                description,
                category,
                subject,
                text,
                images,
                pinned).schedule(context,
                        getFilter().getAction(0));
    }

    @Override
    public final Outcome buildResult(@NonNull Bundle result) {
        // Both values come from the same reply bundle under the command's two keys and are
        // returned together as one MediaPair.
        Message2 post = AppHelpers.getParcelableCompat(result, MessageReplyCommand.ENTRY_EXTRA, Message2.class);
        PositionData media = AppHelpers.getParcelableCompat(result, MessageReplyCommand.POSITION_EXTRA, PositionData.class);;
        return new Outcome(new MediaPair(post, media));
    }
}
