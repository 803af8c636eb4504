package com.zennezo.ui.feeding;

/**
 * An action held across a confirmation dialog that acts on the TrackerActivity hosting the
 * tracker (select a tab, go up, click the action view).
 */
public abstract class TrackerAction implements FeedingPayload {

    public abstract void onApply(Object activity);

    @Override
    public final void apply(Object activity) {
        onApply(activity);
    }
}
