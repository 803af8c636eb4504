/*
 * Finishes a timer session from the recovery notification. Once WrapperActivity is bound to the
 * service, it calls pause on the binder. If the activity's intent has extras, it opens the tracker
 * screen with activity type 1 and those extras, and records a Finish_tracking_tap analytics event
 * with Timer_type set to notification_timer. The wrapper activity is finished in every case.
 */
package com.zennezo.feeding;

import app.breastfeeding.TimerBinder;
import app.breastfeeding.TrackerConnection;

import android.content.Intent;
import android.os.Bundle;

import app.tracking4.TrackingManager;

import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.feeding.TrackerIntentBuilder;

import java.util.LinkedHashMap;

public final class TimerFinishConnection extends TrackerConnection {

    public final BreastFeedingTimerService.WrapperActivity activity;

    public TimerFinishConnection(BreastFeedingTimerService.WrapperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTrackerConnected(TimerBinder binder) {
        binder.pause();
        BreastFeedingTimerService.WrapperActivity activity = this.activity;
        Bundle args = activity.getIntent().getExtras();
        // The extras are the user and child ids that restoreSession put into the notification's
        // intent; without them only the wrapper is closed.
        if (args != null) {
            // static access makes sure TrackerActivity is initialised
            String tag = TrackerActivity.TAG_FRAGMENT;
            TrackerIntentBuilder builder = new TrackerIntentBuilder();
            builder.setActivityType(1);
            Intent intent = builder.buildIntent(activity);
            intent.putExtras(args);
            activity.startActivity(intent);
            TrackingManager trackingManager = TrackingManager.getInstance(activity);
            LinkedHashMap parameters = trackingManager.buildScreenParams(
                    trackingManager.getCurrentSection(),
                    trackingManager.getCurrentScreen());
            parameters.put("Timer_type", "notification_timer");
            trackingManager.dispatchEvent(null, "Finish_tracking_tap", parameters);
        }
        activity.finish();
    }

    @Override
    public final void onTrackerUnavailable() {
        // do nothing
    }
}
