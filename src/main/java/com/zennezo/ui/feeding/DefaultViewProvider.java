/*
 * Binds a compact breastfeeding-timer panel (left and right toggles, a finish control and two
 * counters) to the shared tracker manager. Clicks become tracked toggle or finish calls on the
 * manager, which reports back through the ViewProvider callbacks. Those callbacks store the
 * current activity and redraw the counters and container visibility. While an activity runs, a
 * tick callback keeps redrawing, driven by the host when one is given or by an own Ticker
 * otherwise. Completion hides the panel and stops ticking, and finishing also opens the feeding
 * screen.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.BreastFeedingTrackerManager;
import com.zennezo.feeding.BreastfeedingTimerActivity;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.TimerInfo;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.qualalia.view.R;

import java.util.Locale;

public class DefaultViewProvider implements SimpleFeedingTrackerCallback.ViewProvider {

    @NonNull
    public final ViewGroup container;
    @NonNull
    public final BreastFeedingTrackerManager trackerManager;

    @NonNull
    public final String leftLabel;
    @NonNull
    public final String rightLabel;

    @NonNull
    public final ImageView leftView;
    @NonNull
    public final ImageView rightView;
    @NonNull
    public final View finishView;
    @NonNull
    public final TextView leftCounter;
    @NonNull
    public final TextView rightCounter;
    @Nullable
    public final FeedingHost host;

    /**
     * Created only when there is no host. It is null before the first start and again after
     * completion.
     */
    @Nullable
    public Ticker ticker;

    /**
     * These are kept as fields so the same listener instance is passed to register and unregister.
     * A fresh method reference would be a different object and would not match.
     */
    public final View.OnClickListener clickListener = this::onViewClick;
    public final Ticker.Callback tickCallback = this::onTick;

    /**
     * Set by onTimersChanged and onActivity, cleared after onActivityCompleted, and read on each
     * tick.
     */
    @Nullable
    public BreastfeedingTimerActivity currentActivity;

    /**
     * Reused for both counters on every redraw, so no new builder is allocated per tick.
     */
    public final StringBuilder formatBuilder = new StringBuilder();

    /**
     * The container must hold all five views with these ids. Otherwise findViewById returns null
     * and setOnClickListener throws.
     */
    public DefaultViewProvider(@NonNull ViewGroup container, @Nullable FeedingHost host) {
        Context context = container.getContext();
        trackerManager = BreastFeedingTrackerManager.getInstance(context);
        this.container = container;
        this.host = host;
        leftLabel = context.getString(R.string.feeding_breastfeeding_timer_big_left_short);
        rightLabel = context.getString(R.string.feeding_breastfeeding_timer_big_right_short);
        leftView = container.findViewById(R.id.feeding_tracker_left);
        rightView = container.findViewById(R.id.feeding_tracker_right);
        finishView = container.findViewById(R.id.feeding_tracker_finish);
        leftCounter = container.findViewById(R.id.feeding_tracker_left_counter);
        rightCounter = container.findViewById(R.id.feeding_tracker_right_counter);

        leftView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        finishView.setOnClickListener(clickListener);
    }

    /**
     * Dispatches on view id. A click from any other view is ignored.
     */
    private void onViewClick(@NonNull View v) {
        BreastFeedingTrackerManager tm = getBreastFeedingTrackerManager();
        final int id = v.getId();
        if (id == R.id.feeding_tracker_left) {
            onLeftClick(v, tm);
        } else if (id == R.id.feeding_tracker_right) {
            onRightClick(v, tm);
        } else if (id == R.id.feeding_tracker_finish) {
            onFinishClick(v, tm);
        }
    }

    /**
     * The toggle is tracked before it is applied, so the event sees the activity as it was before
     * the change. The true argument marks the left side.
     */
    public void onLeftClick(@NonNull View v, @NonNull BreastFeedingTrackerManager tm) {
        TrackingManager2 tm2 = TrackingManager2.getInstance(v.getContext());
        TrackingManager2Helper.trackBreastfeeingTimerToggle(tm2,
                tm.getCurrentActivity(), true, getTimerType());
        tm.toggleLeft();
    }

    public void onRightClick(@NonNull View v, @NonNull BreastFeedingTrackerManager tm) {
        TrackingManager2 tm2 = TrackingManager2.getInstance(v.getContext());
        TrackingManager2Helper.trackBreastfeeingTimerToggle(tm2,
                tm.getCurrentActivity(), false, getTimerType());
        tm.toggleRight();
    }

    /**
     * The panel is hidden right after finishing. The feeding screen targets the current activity's
     * user and child only when an activity is known.
     */
    public void onFinishClick(@NonNull View v, @NonNull BreastFeedingTrackerManager tm) {
        tm.finish();
        ViewGroup parent = getContainer();
        parent.setVisibility(View.GONE);

        Context context = v.getContext();
        // Open the feeding screen for the current child
        Intent i = FeedingActivity.buildFeedingIntent(context);
        final Bundle extras = new Bundle(3);
        BreastfeedingTimerActivity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            FeedingActivity.setTargetChild(extras,
                    currentActivity.getUserLocalId(),
                    currentActivity.getChildLocalId());
        }
        extras.putInt(FeedingActivity.EXTRA_SELECTION, 1);
        i.putExtras(extras);

        context.startActivity(i);

        TrackingManager2 tm2 = TrackingManager2.getInstance(context);
        tm2.trackBreastfeedingTimerFinish(getTimerType());
    }

    /**
     * Ticks that arrive with no current activity do nothing.
     */
    private void onTick() {
        BreastfeedingTimerActivity activity = currentActivity;
        if (activity != null) {
            onUpdateTimers(activity);
        }
    }

    @Override
    public void onError(@NonNull com.zennezo.feeding.Error error) {

    }

    @Override
    public final void onTimersChanged(@NonNull BreastfeedingTimerActivity activity) {
        // The activity is stored before redrawing so later ticks use the newest timers.
        currentActivity = activity;
        onUpdateTimers(activity);
    }

    /**
     * Subclasses that override this must call super, or the counters stop updating.
     */
    @CallSuper
    public void onUpdateTimers(@NonNull BreastfeedingTimerActivity activity) {
        updateViews(activity);
    }

    /**
     * Durations are measured against elapsedRealtime, which is monotonic, so wall-clock changes do
     * not shift the counters.
     */
    public final void updateViews(@NonNull BreastfeedingTimerActivity activity) {
        long currentTime = SystemClock.elapsedRealtime();
        TimerInfo right = activity.getRightTimer();
        TimerInfo left = activity.getLeftTimer();
        long rightDuration = BreastFeedingFragment.getElapsedMilliseconds(right, currentTime);
        long leftDuration = BreastFeedingFragment.getElapsedMilliseconds(left, currentTime);

        boolean leftRunning = left.isRunning();
        leftView.setActivated(leftRunning);
        boolean rightRunning = right.isRunning();
        rightView.setActivated(rightRunning);

        // Each counter shows two lines: the side label, then the formatted duration. Locale.US
        // keeps the format independent of the device locale.
        String leftCounterText = String.format(Locale.US, "%s\n%s", leftLabel,
                FeedingUtils.formatDurationLong(formatBuilder, leftDuration));
        String rightCounterText = String.format(Locale.US, "%s\n%s", rightLabel,
                FeedingUtils.formatDurationLong(formatBuilder, rightDuration));

        leftCounter.setText(leftCounterText);
        rightCounter.setText(rightCounterText);

        // When neither side runs, visibility depends on whether finish was requested. A running
        // side always forces the panel visible.
        if (!leftRunning && !rightRunning) {
            updateVisibility(getBreastFeedingTrackerManager());
        } else {
            ViewGroup parent = getContainer();
            parent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onActivity(@NonNull BreastfeedingTimerActivity activity) {
        currentActivity = activity;
        onStarted(activity);
    }

    /**
     * Safe to call repeatedly. An existing ticker is reused and started only if it is not already
     * running.
     */
    @CallSuper
    public void onStarted(@NonNull BreastfeedingTimerActivity activity) {
        BreastFeedingTrackerManager trackerManager = getBreastFeedingTrackerManager();
        updateVisibility(trackerManager);
        if (host == null) {
            // No host to drive ticks, so use an own ticker
            if (ticker == null) {
                ticker = new Ticker(tickCallback);
            }
            if (!ticker.isStarted()) {
                ticker.start(1000L, 1000L);
            }
        } else {
            // Unregistering first means a repeated start leaves a single registration rather than
            // a duplicate.
            host.unregisterTickCallback(tickCallback);
            host.registerTickCallback(tickCallback);
        }
    }

    /**
     * onCompleted runs before the activity is cleared, so overrides can still read
     * getCurrentActivity.
     */
    @Override
    public final void onActivityCompleted(@NonNull BreastfeedingTimerActivity activity,
                                          @Nullable Event[] events) {
        onCompleted(activity, events);
        currentActivity = null;
    }

    @CallSuper
    public void onCompleted(@NonNull BreastfeedingTimerActivity activity,
                            @Nullable Event[] events) {
        // The ticker is recycled and dropped so the next start creates a fresh one.
        getContainer().setVisibility(View.GONE);
        if (ticker != null) {
            ticker.recycle();
            ticker = null;
        }
        if (host != null) {
            host.unregisterTickCallback(tickCallback);
        }
    }

    /**
     * The panel is hidden only while a finish is requested and is visible otherwise.
     */
    public final void updateVisibility(@NonNull BreastFeedingTrackerManager tm) {
        ViewGroup parent = getContainer();
        int visibility = View.VISIBLE;
        if (tm.isFinishRequested()) {
            visibility = View.GONE;
        }
        parent.setVisibility(visibility);
    }

    @NonNull
    public final BreastFeedingTrackerManager getBreastFeedingTrackerManager() {
        return trackerManager;
    }

    @NonNull
    public final ViewGroup getContainer() {
        return container;
    }

    /**
     * Sent with the toggle and finish tracking events. Subclasses can override it to tell timer
     * variants apart.
     */
    @NonNull
    public String getTimerType() {
        return "mini_timer";
    }

    @Nullable
    public final BreastfeedingTimerActivity getCurrentActivity() {
        return currentActivity;
    }
}
