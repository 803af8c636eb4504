/*
 * AuthLoaderCallbacks variant built from a CallbackAttacher, which gets loader id 0 and an
 * ActivityPayloadWriter as its callback; it also exposes a shared MediaSupport built with 7.
 */
package app.background;

import android.content.Intent;

import app.ad.webbridge.MediaSupport;

public final class CallbackLoaderCallbacks extends AuthLoaderCallbacks {
    public static final MediaSupport defaultHelper = new MediaSupport(7);

    public CallbackLoaderCallbacks(CallbackAttacher cacheWaiter) {
        super(cacheWaiter);
    }

    // This subclass provides no intent handling of its own.
    @Override
    public void handleIntent(Intent intent) {
        // Calling it on this class always throws.
        throw new AbstractMethodError();
    }
}
