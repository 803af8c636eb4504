/*
 * Broadcast loader that uploads a new avatar for an account and reports the resulting avatar URL.
 * Each instance listens on its own action. onLoadStarted schedules an UpdateAvatarCommand that
 * answers on that action, and buildResult reads the URL from the returned bundle.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import app.community.UpdateAvatarCommand;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

import java.util.concurrent.atomic.AtomicInteger;

public final class PostLoader extends BroadcastLoader {

    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final String ACTION_POST = PostLoader.class.getName() + ".ACTION_POST";

    public final Account account;
    public final Uri uri;

    public PostLoader(Context context, Account account, Uri uri) {
        // The shared counter gives each instance a distinct suffix: the first action ends in
        // ACTION_POST0, the next in ACTION_POST1.
        super(context, new IntentFilter(ACTION_POST + requestCounter.getAndIncrement()));
        this.account = account;
        this.uri = uri;
        this.pendingDelivery = true;
    }

    @Override
    public final void onLoadStarted(Context context) {
        UpdateAvatarCommand command = new UpdateAvatarCommand(account, uri);
        command.refreshRequired = true;
        command.schedule(context, getFilter().getAction(0));
    }

    @Override
    public final Outcome<String> buildResult(Bundle result) {
        return new Outcome<>(result.getString(UpdateAvatarCommand.EXTRA_AVATAR_URL));
    }
}
