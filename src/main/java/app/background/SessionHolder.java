/*
 * State shared by one consent load: the owner whose pending callbacks get drained, plus the parser
 * and the session that BridgeCallback fills in.
 */
package app.background;

import android.support.v4.media.session.o_2;

import app.consent2.IabConsentParser;

public final class SessionHolder {
    /**
     * Volatile, so the values written in BridgeCallback.onResult are visible to other threads that
     * read them.
     */
    public volatile o_2 mediaSession;
    public final ListUtils owner;
    public volatile IabConsentParser controller;

    public SessionHolder(ListUtils cacheWaiter) {
        this.owner = cacheWaiter;
    }
}
