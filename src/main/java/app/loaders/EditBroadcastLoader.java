/*
 * Sends an edit of an existing item as an EditMessageRequest and waits for the answer as a
 * broadcast. Each instance listens on its own action, made from actionPrefix plus the next value
 * of a shared counter. That action is passed to the request when loading starts, so replies meant
 * for different loaders can be told apart. buildResult then reads the edited message's id from the
 * delivered bundle.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.community.EditMessageRequest;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

import java.util.concurrent.atomic.AtomicInteger;

public final class EditBroadcastLoader extends BroadcastLoader {
    /**
     * Shared by all instances. getAndIncrement gives each new loader a distinct suffix: the first
     * two get ACTION_EDIT0 and ACTION_EDIT1 after the class name.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final String actionPrefix = EditBroadcastLoader.class.getName() + ".ACTION_EDIT";

    public final Account account;
    public final int itemId;
    public final String title;
    public final String body;
    public final String category;
    public final CharSequence caption;
    public final Uri[] photos;
    public final Uri[] videos;
    public final boolean pinned;

    public EditBroadcastLoader(Context context,
                               @NonNull Account account,
                               int itemId,
                               @NonNull String title,
                               @NonNull String body,
                               String category,
                               @Nullable CharSequence caption,
                               @Nullable Uri[] photos,
                               @Nullable Uri[] videos,
                               boolean pinned) {
        // The filter must be built in the super call, before any field is set. getAction(0) later
        // returns this single action.
        super(context, new IntentFilter(actionPrefix + requestCounter.getAndIncrement()));
        this.account = account;
        this.itemId = itemId;
        this.title = title;
        this.body = body;
        this.category = category;
        this.caption = caption;
        this.photos = photos;
        this.videos = videos;
        this.pinned = pinned;
        pendingDelivery = true;
    }

    @Override
    public final void onLoadStarted(@NonNull Context context) {
        // Passes every stored edit field, plus the filter's only action as the reply target, so
        // the answer comes back to this loader's filter.
        new EditMessageRequest(account,
                itemId,
                title,
                body,
                category,
                caption,
                photos,
                videos,
                pinned).schedule(context,
                getFilter().getAction(0));
    }

    @Override
    public final Outcome buildResult(@NonNull Bundle result) {
        // The edited message's id, as EditMessageRequest writes it; null when it is absent.
        String key = result.getString(EditMessageRequest.MESSAGE_ID_EXTRA);
        return new Outcome(key);
    }
}
