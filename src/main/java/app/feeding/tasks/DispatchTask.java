/*
 * Produces a VideoEntry for a feed entry in one of three ways chosen by mode: mode 0 returns the
 * entry itself, mode 1 always fails with error code 2, and any other mode loads the video through
 * UserProfileLoader's article path using the entry's name.
 */
package app.feeding.tasks;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.ui.feeding.FeedingDispatcher;

import app.ads2.ContentEntry;
import app.ads2.VideoEntry;

public final class DispatchTask extends FeedingCallable {
    public final int mode;

    public DispatchTask(FeedingDispatcher factory, ContentEntry entry, int placement, int mode) {
        super(factory, entry, placement);
        this.mode = mode;
    }

    @Override
    public Object call() throws Exception {
        switch (mode) {
            case 0: {
                // Succeeds only when the entry is itself a VideoEntry; otherwise the cast throws
                // ClassCastException.
                return (VideoEntry) ((ContentEntry) callback);
            }
            case 1: {
                var exception = new CommandExecutionException("");
                exception.errorCode = 2;
                throw exception;
            }
            default: {
                // Requires the dispatcher held in context to target a FeedingTaskHost; otherwise
                // these casts throw ClassCastException.
                var context = ((FeedingTaskHost)((FeedingDispatcher) this.context).target).context2;
                var outcome = new UserProfileLoader(0, context, ((ContentEntry) callback).name).loadOutcome();
                var value = (VideoEntry) outcome.value;
                if (value == null) {
                    var exception = new CommandExecutionException(outcome.message);
                    exception.errorCode = outcome.code;
                    throw exception;
                }

                return value;
            }
        }
    }
}
