/*
 * Holds the context and dispatchers that feed tasks reach through their dispatcher's target,
 * taking the context from the owning VideoPlayerFragment.
 */
package app.feeding.tasks;

import android.content.Context;

import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.feeding.FragmentCallbackHolder;

import app.ads2.ContentEntry;
import app.background.AuthLoaderCallbacks;
import app.player2.VideoPlayerFragment;

public final class FeedingTaskHost extends AuthLoaderCallbacks {

    public final Context context2;
    public FeedingCallable[] tasks;

    public final FragmentCallbackHolder taskLauncher = new FragmentCallbackHolder(this, 24);
    public final FeedingDispatcher taskFactory = new FeedingDispatcher(this, 24);

    public final FragmentCallbackHolder fragment;

    public FeedingTaskHost(FragmentCallbackHolder fragment) {
        // Passes no dispatcher or entry, and placement -1.
        super((FeedingDispatcher) null, (ContentEntry) null, -1);
        this.fragment = fragment;

        // requireContext throws IllegalStateException if the fragment is not attached, so the host
        // must be built after attachment.
        context2 = ((VideoPlayerFragment) fragment.target).requireContext();
    }
}
