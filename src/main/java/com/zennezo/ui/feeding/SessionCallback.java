/*
 * Handles the timer service connection for a ConsentDataHelper. On connect it stores the binder,
 * reports the binder to the forwarder's delegate, replays the current state and then subscribes
 * the forwarder to events. On loss it clears the binder and reports null. session.forwarder must
 * be set before either method runs.
 */
package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.TimerBinder;
import app.breastfeeding.TrackerConnection;
import app.consent.ConsentDataHelper;

public final class SessionCallback
extends TrackerConnection {

    public final ConsentDataHelper session;

    public SessionCallback(@NonNull ConsentDataHelper session) {
        this.session = session;
    }

    @Override
    public final void onTrackerConnected(@NonNull TimerBinder timerBinder) {
        // LifecycleBinding.onDestroy reads this field to decide whether to unregister the
        // forwarder.
        session.binder = timerBinder;

        ResultForwarder forwarder = (ResultForwarder) session.forwarder;
        forwarder.delegate.onTrackerClicked(timerBinder);

        BreastfeedingSession state = timerBinder.getState();
        if (state != null) {
            // The current state is replayed before registering for events. Because fifthSelected
            // is still set, this first update also reaches onEntryLongClicked.
            forwarder.onTimerUpdated(state);
        }

        ResultForwarder forwarder1 = (ResultForwarder) session.forwarder;
        timerBinder.service.events.register(forwarder1);
    }

    @Override
    public final void onTrackerUnavailable() {
        // Clearing the binder keeps onDestroy from unregistering a forwarder that was never
        // registered.
        session.binder = null;
        ResultForwarder forwarder = (ResultForwarder) session.forwarder;
        forwarder.delegate.onTrackerClicked(null);
    }
}
