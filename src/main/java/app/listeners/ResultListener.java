/*
 * Callback that hands a TrackController to its implementer as a result.
 */
package app.listeners;

import app.dispatch.TrackController;

public interface ResultListener
{

    public abstract void onResult(TrackController trackcontroller);
}
