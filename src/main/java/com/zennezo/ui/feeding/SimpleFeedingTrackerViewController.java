package com.zennezo.ui.feeding;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zennezo.feeding.FeedingRepository;
import com.zennezo.feeding.FeedingState;

/**
 * Keeps a FeedingTrackerView registered with FeedingRepository from the owner's create event to
 * its destroy event.
 */
public final class SimpleFeedingTrackerViewController {

    public interface ViewGroupProvider {
        @NonNull ViewGroup getContainer();
    }

    @NonNull
    public final Context context;
    public FeedingTrackerView feedingTracker;
    public FeedingTrackerView.ViewProvider viewProvider;

    public SimpleFeedingTrackerViewController(@NonNull Context context) {
        this.context = context;
    }

    public static void attachTo(
            @NonNull AppCompatActivity activity,
            @NonNull ViewGroupProvider containerProvider) {
        SimpleFeedingTrackerViewController c = new SimpleFeedingTrackerViewController(activity);
        // The container is resolved here, once, not lazily when the view is built.
        c.bindViewProvider(new ContainerViewProvider(containerProvider.getContainer(), null), activity);
    }

    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            // The view is built from viewProvider, so the provider has to be set before this
            // observer runs.
            feedingTracker = new FeedingTrackerView(viewProvider);
            FeedingRepository r = FeedingRepository.getInstance(context);
            // Registering before the snapshot means a change made after the read still reaches the
            // tracker.
            r.observers.register(feedingTracker);
            FeedingState s;
            // Session and state are read under the repository lock so they form one consistent
            // pair. With no session nothing is pushed, and the view waits for the first callback.
            synchronized (FeedingRepository.LOCK) {
                s = r.session != null ? r.state : null;
            }
            if (s != null) {
                feedingTracker.onStateChanged(s);
            }
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            FeedingRepository r = FeedingRepository.getInstance(context);
            // Unregisters the same instance that was registered in onCreate.
            r.observers.unregister(feedingTracker);
        }
    };

    public final void bindViewProvider(@NonNull FeedingTrackerView.ViewProvider viewProvider,
                                       @NonNull LifecycleOwner lifecycleOwner) {
        // Set first, because the observer's onCreate reads it.
        this.viewProvider = viewProvider;
        lifecycleOwner.getLifecycle().a(lifecycleObserver);
    }

}
