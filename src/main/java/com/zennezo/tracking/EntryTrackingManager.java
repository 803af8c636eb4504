/*
 * Process-wide dispatcher that sends tracking commands and lifecycle events to an array of
 * TrackingCommandHandler instances. getInstance lazily builds the single instance with one
 * ApplicationTracker bound to the application context. It calls initializeHandlers inside the
 * lock, so no caller receives a manager whose handlers have not run init. The other methods call
 * the matching handler method on each handler in array order, except that wasCommandAccepted stops
 * at the first handler that accepts.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

public final class EntryTrackingManager {
    /**
     * Guards the lazy creation in getInstance so that two threads cannot build two managers.
     */
    public static final Object lock = new Object();

    public final TrackingCommandHandler[] handlers;

    public static EntryTrackingManager instance;

    public static EntryTrackingManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                TrackingCommandHandler apptracker = new ApplicationTracker(
                    context.getApplicationContext()
                );
                instance = new EntryTrackingManager(
                    apptracker
                );
                instance.initializeHandlers();
            }
            return instance;
        }
    }

    public EntryTrackingManager(TrackingCommandHandler... handlers) {
        // The varargs array is stored as given and never replaced, so the set of handlers is fixed
        // at construction.
        this.handlers = handlers;
    }

    public final void initializeHandlers() {
        for (TrackingCommandHandler handler : handlers) {
            handler.init();
        }
    }

    public boolean wasCommandAccepted(@NonNull TrackingCommand command) {
        for (TrackingCommandHandler handler : handlers) {
            // Returns true as soon as one handler has accepted the command; returns false when
            // there are no handlers or none accepted it.
            if (handler.wasAccepted(command))
                return true;
        }

        return false;
    }

    public void submitCommand(TrackingCommand command) {
        for (TrackingCommandHandler handler : handlers) {
            handler.submit(command);
        }
    }

    public void cancelCommand(TrackingCommand command) {
        for (TrackingCommandHandler handler : handlers) {
            handler.cancel(command);
        }
    }

    /**
     * Each handler decides what clearing accepted commands for a page name means.
     */
    public void clearAcceptedCommands(@NonNull String pageName) {
        for (TrackingCommandHandler handler : handlers) {
            handler.clearAccepted(pageName);
        }
    }

    public void onStart() {
        for (TrackingCommandHandler handler : handlers) {
            handler.onStart();
        }
    }

    public void onStop() {
        for (TrackingCommandHandler handler : handlers) {
            handler.onStop();
        }
    }

    public void onAppStart() {
        for (TrackingCommandHandler handler : handlers) {
            handler.handleAppStart();
        }
    }

    /**
     * Receives the tracking commands and lifecycle events dispatched by EntryTrackingManager.
     */
    public interface TrackingCommandHandler {
        void init();
        boolean wasAccepted(@NonNull TrackingCommand command);
        void clearAccepted(@NonNull String pageName);
        void submit(@NonNull TrackingCommand command);
        void cancel(@NonNull TrackingCommand command);
        void onStart();
        void onStop();
        void handleAppStart();
    }
}
