package app.sync2;

import app.consent2.MultiTypeHolder;

/**
 * Authority of the feeding content provider, for constructing content provider Uris.
 */
public abstract class FeedingProvider {

    /**
     * The feeding merged and journal contracts all build URIs and types from this holder.
     */
    public static final MultiTypeHolder AUTHORITY = new MultiTypeHolder("com.zennezo.provider.feeding");
}
