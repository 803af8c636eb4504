package app.deeplink;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import app.offers.ViewCallback;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;
import impression.ElementImpressionTracker;
import impression.Impression;
import impression.RecyclerImpressionListener;
import impression.Trackable;
import impression.ViewImpressionListener;
import kotlin.jvm.functions.Function0;
import state.VisibilityState;

/**
 * Wires views to an {@link ElementImpressionTracker}: a view is watched while it is attached (its
 * visible share checked before each draw, at most every 350 ms, against its container), and an
 * element seen long enough is reported once. Lists get a listener that does this for each row
 * whose view holder is {@link Trackable}.
 */
public class CheckBoxTint {

    /**
     * Tracks the rows of a list (or a pager's inner list) while they are on screen.
     */
    public static void attach(ElementImpressionTracker tracker, RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerImpressionListener(
                recyclerView, tracker, new ViewCallback(1, recyclerView, tracker)));
    }

    /**
     * The same as {@link #attach(ElementImpressionTracker, RecyclerView)}.
     */
    public static void attachToRecyclerView(ElementImpressionTracker tracker, RecyclerView recyclerView) {
        attach(tracker, recyclerView);
    }

    /**
     * The same as {@link #attach(ElementImpressionTracker, RecyclerView)}.
     */
    public static void bind(ElementImpressionTracker tracker, RecyclerView recyclerView) {
        attach(tracker, recyclerView);
    }

    /**
     * Tracks one view inside its container; the element is the {@link Trackable} that
     * trackableFactory gives on first use.
     */
    public static void attach(ElementImpressionTracker tracker, View view, ViewGroup container,
                              Function0<?> trackableFactory) {
        trackImpression(tracker, view, container, trackableFactory);
    }

    /**
     * The same as {@link #attach(ElementImpressionTracker, View, ViewGroup, Function0)}.
     */
    public static void attachToView(ElementImpressionTracker tracker, View view, ViewGroup container,
                                    Function0<?> trackableFactory) {
        trackImpression(tracker, view, container, trackableFactory);
    }

    /**
     * Tracks one view inside its container: once visible, the element's impression is scheduled
     * (sent after the tracker's delay unless hidden again first); hidden, the pending one is
     * dropped. Nothing happens without a tracker.
     */
    public static void trackImpression(final ElementImpressionTracker tracker, View view, ViewGroup container,
                                       Function0<?> trackableFactory) {
        if (tracker == null) {
            return;
        }
        final Trackable trackable = new LazyTrackable(trackableFactory);
        trackImpression(tracker, view, container, trackable, new VisibilityListener() {
            @Override
            public void onVisibilityChange(View previewView, boolean visible) {
                String id = trackable.getTrackingId();
                if (id == null) {
                    return;
                }
                if (visible) {
                    if (!tracker.containsImpression(id)) {
                        Impression impression = trackable.getTrackingEvent();
                        if (impression != null) {
                            tracker.scheduleImpression(impression);
                        }
                    }
                } else {
                    tracker.cancelPending(id);
                }
            }
        });
    }

    /**
     * Watches view for trackable, telling listener when it becomes visible or hidden within
     * container. A view is watched once: a list row keeps its holder, whose current item the
     * watcher reads, so a row attached again is not watched twice.
     */
    public static void trackImpression(ElementImpressionTracker tracker, View view, final ViewGroup container,
                                       Trackable trackable, VisibilityListener listener) {
        if (view.getTag(R.id.impression_tracker) != null) {
            return;
        }
        ViewImpressionListener starter = new ViewImpressionListener(tracker, trackable);
        // Registered with the tracker, which drops its listeners when its owner is destroyed.
        tracker.getListenerStorage().register(starter);
        VisibilityTracker visibilityTracker = new VisibilityTracker(view, new VisibilityState(2), starter,
                target -> container);
        visibilityTracker.listener = listener;
        view.setTag(R.id.impression_tracker, visibilityTracker);
        visibilityTracker.start();
    }

    /**
     * The element a factory gives, asked for once, when first needed.
     */
    private static final class LazyTrackable implements Trackable {
        private final Function0<?> factory;
        private Trackable trackable;

        LazyTrackable(Function0<?> factory) {
            this.factory = factory;
        }

        private Trackable get() {
            if (trackable == null) {
                trackable = (Trackable) factory.invoke();
            }
            return trackable;
        }

        @Override
        public String getTrackingId() {
            return get().getTrackingId();
        }

        @Override
        public Impression getTrackingEvent() {
            return get().getTrackingEvent();
        }
    }
}
