/*
 * Supplies one of two values from a SleepEntryFragment, chosen by kind. Kind 0 returns the session
 * object itself. Any other kind returns a two-element array: the session's duration, or the
 * owner's session time when there is no session, followed by Long.MIN_VALUE.
 */
package com.zennezo.ui.feeding;

import supplier.AccountSupplier;

import app.activity.DurationActivity;

public final class FeedingStateSupplier implements AccountSupplier {
    public final SleepEntryFragment owner;

    public final int kind;

    public FeedingStateSupplier(SleepEntryFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return this.owner.session;
            default:
                // Casting null succeeds, so a missing session falls through to getSessionTime.
                var activity2 = (DurationActivity) owner.session;
                return new long[]{
                        activity2 != null ? activity2.duration
                                : owner.getSessionTime(),
                        Long.MIN_VALUE};
        }
    }
}
