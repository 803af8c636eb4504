/*
 * Base for feed tasks that run on an executor: it passes the dispatcher, entry and placement to
 * AuthLoaderCallbacks and leaves call() to subclasses.
 */
package app.feeding.tasks;

import com.zennezo.ui.feeding.FeedingDispatcher;

import java.util.concurrent.Callable;

import app.ads2.ContentEntry;
import app.background.AuthLoaderCallbacks;

/**
 * Feeding task abstraction
 */
public abstract class FeedingCallable extends AuthLoaderCallbacks implements Callable<Object> {
    public FeedingCallable(FeedingDispatcher factory, ContentEntry entry, int placement) {
        super(factory, entry, placement);
    }
}
