/*
 * Adapts the feeding tracker manager's callback to a ViewProvider. The awaitingFirstActivity flag
 * makes sure the provider gets onActivity once for the first activity change of a session. Every
 * change, and every completion, also reports the timers. Completion or an error sets the flag
 * again, so the next activity change counts as a new first activity.
 */
package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.BreastFeedingTrackerManager;
import com.zennezo.feeding.BreastfeedingTimerActivity;
import com.zennezo.feeding.Event;

public class SimpleFeedingTrackerCallback extends BreastFeedingTrackerManager.Callback {

    public interface ViewProvider {
        void onActivity(@NonNull BreastfeedingTimerActivity activity);

        void onError(@NonNull com.zennezo.feeding.Error error);

        void onTimersChanged(@NonNull BreastfeedingTimerActivity activity);

        void onActivityCompleted(@NonNull BreastfeedingTimerActivity activity, @Nullable Event[] events);
    }

    @NonNull
    public final ViewProvider viewProvider;

    /**
     * True when the next activity change should be reported through onActivity; it starts true and
     * is set again after completion or error.
     */
    public boolean awaitingFirstActivity = true;

    public SimpleFeedingTrackerCallback(@NonNull ViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public void onActivityChanged(@NonNull BreastfeedingTimerActivity activity) {
        if (awaitingFirstActivity) {
            awaitingFirstActivity = false;
            // The flag is cleared before the call, so later changes in the same session skip
            // onActivity.
            viewProvider.onActivity(activity);
        }
        // Timers are reported on every change, including the first one, and always after
        // onActivity.
        notifyTimersChanged(activity);
    }

    @Override
    public void onActivityCompleted(@NonNull BreastfeedingTimerActivity activity, @Nullable Event[] events) {
        // Final timer values reach the provider before the completion and its events.
        notifyTimersChanged(activity);
        viewProvider.onActivityCompleted(activity, events);
        awaitingFirstActivity = true;
    }

    @Override
    public void onError(@NonNull com.zennezo.feeding.Error error) {
        viewProvider.onError(error);
        awaitingFirstActivity = true;
    }

    public final void notifyTimersChanged(@NonNull BreastfeedingTimerActivity activity) {
        viewProvider.onTimersChanged(activity);
    }
}
