/*
 * Schedules a MessageReactionCommand of a given kind for a name and waits for its reply broadcast
 * on an action unique to this instance. A delivered reply yields Boolean.TRUE, and the bundle's
 * contents are not read.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.community.MessageReactionCommand;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

import java.util.concurrent.atomic.AtomicInteger;

public final class SubmitBroadcastLoader extends BroadcastLoader {
    /**
     * This counter is separate from FormBroadcastLoader's. Both use the ACTION_POST suffix, but
     * their actions differ by class-name prefix.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final String actionPrefix = SubmitBroadcastLoader.class.getName() + ".ACTION_POST";

    public final Account account;
    public final String name;
    public final int kind;

    public SubmitBroadcastLoader(int kind,
                                 @NonNull Account account,
                                 Context context,
                                 @NonNull String name) {
        super(context, new IntentFilter(actionPrefix + requestCounter.getAndIncrement()));
        this.account = account;
        this.name = name;
        this.kind = kind;
        pendingDelivery = true;
    }

    @Override
    public final void onLoadStarted(@NonNull Context context) {
        // The filter's only action is the reply target, so the answer reaches this instance's
        // filter.
        new MessageReactionCommand(kind,
                account,
                name).schedule(context,
                getFilter().getAction(0));
    }

    @Override
    public final Outcome buildResult(@NonNull Bundle result) {
        return new Outcome(Boolean.TRUE);
    }
}
