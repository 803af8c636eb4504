package com.zennezo.ui.feeding;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.consent.ConsentDataHelper;
import com.zennezo.feeding.BreastFeedingTrackerManager;

/**
 * Keeps a screen's mini timer (MiniTimerView) bound to the feeding timer service from the owner's
 * create event to its destroy event, through the mini timer binding every screen uses
 * (ConsentDataHelper kind 9 and its LifecycleBinding).
 */
public final class SimpleFeedingTrackerViewController {

    public interface ViewGroupProvider {
        @NonNull ViewGroup getContainer();
    }

    @NonNull
    public final Context context;
    public MiniTimerView trackerView;
    /** The service binding; its callbacks are the tracker view, set when the owner is created. */
    @NonNull
    public final ConsentDataHelper binding;

    public SimpleFeedingTrackerViewController(@NonNull Context context) {
        this.context = context;
        this.binding = new ConsentDataHelper(context, 9);
    }

    public static void attachTo(
            @NonNull AppCompatActivity activity,
            @NonNull ViewGroupProvider containerProvider) {
        SimpleFeedingTrackerViewController c = new SimpleFeedingTrackerViewController(activity);
        // The container is resolved here, once, not lazily when the view is built.
        c.bindView(new MiniTimerView(containerProvider.getContainer(), null, true), activity);
    }

    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            // The view is told of the service's events, so it has to be set before this
            // observer runs; the binding then binds the service.
            binding.callbacks = trackerView;
            ((LifecycleBinding) binding.observer).onCreate(owner);
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            // Unregisters the forwarder that was registered on connection and unbinds.
            ((LifecycleBinding) binding.observer).onDestroy(owner);
        }
    };

    /**
     * Tells the view provider of the breastfeeding tracker's events (BreastFeedingTrackerManager)
     * while the owner is started: the callback is registered on start and removed on stop.
     */
    public final void init(@NonNull SimpleFeedingTrackerCallback.ViewProvider viewProvider,
                           @NonNull LifecycleOwner lifecycleOwner) {
        final SimpleFeedingTrackerCallback callback = new SimpleFeedingTrackerCallback(viewProvider);
        final BreastFeedingTrackerManager manager = BreastFeedingTrackerManager.getInstance(context);
        lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                manager.registerCallback(callback);
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                manager.unregisterCallback(callback);
            }
        });
    }

    public final void bindView(@NonNull MiniTimerView trackerView,
                               @NonNull LifecycleOwner lifecycleOwner) {
        // Set first, because the observer's onCreate reads it.
        this.trackerView = trackerView;
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
    }

}
