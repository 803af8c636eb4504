/*
 * Posts a reply with text and media, then returns the created Topic2. Each instance listens on its
 * own action, ACTION_POST followed by a counter value, so tasks running at once do not take each
 * other's broadcasts. onLoadStarted schedules ReplyToTopicRequest to answer on that action.
 * buildResult reads the Topic2 from the delivered bundle.
 */
package app.loaders;

import app.community.ReplyToTopicRequest;
import app.feed.model.Topic2;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

public final class MediaPostTask extends BroadcastLoader {

    /**
     * Shared across all instances and atomic, so each constructor gets a distinct suffix even when
     * called from several threads.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final String ACTION_POST = MediaPostTask.class.getName() + ".ACTION_POST";

    public final Account account;
    public final int childId;
    public final String name;
    public final String description;
    public final CharSequence title;
    public final CharSequence text;
    public final Uri[] media;
    public final boolean isPublic;

    public MediaPostTask(
            Context context,
            Account account, int childId, String name, String description,
            CharSequence title, CharSequence text, Uri[] media, boolean isPublic) {
        // For example, the first task listens on ACTION_POST0 and the second on ACTION_POST1.
        super(context, new IntentFilter(ACTION_POST + requestCounter.getAndIncrement()));
        this.account = account;
        this.childId = childId;
        this.name = name;
        this.description = description;
        this.title = title;
        this.text = text;
        this.media = media;
        this.isPublic = isPublic;
        this.pendingDelivery = true;
    }

    @Override
    public final void onLoadStarted(Context context) {
        // getAction(0) is the single per-instance action the filter was built with, so the reply
        // reaches only this task.
        new ReplyToTopicRequest(account, childId, name, description,
                title, text, media, isPublic)
                .schedule(context, getFilter().getAction(0));
    }

    @Override
    public final Outcome buildResult(Bundle data) {
        Topic2 topic2 = AppHelpers.getParcelableCompat(data, ReplyToTopicRequest.ENTRY_KEY, Topic2.class);
        return new Outcome(topic2);
    }
}
