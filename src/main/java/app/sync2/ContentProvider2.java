package app.sync2;

import app.consent2.MultiTypeHolder;

/**
 * Authority of the content provider, for constructing content provider Uris.
 */
public abstract class ContentProvider2 {

    /**
     * Authority for the baby sizes, notifications and tests-screenings contracts.
     */
    public static final MultiTypeHolder AUTHORITY = new MultiTypeHolder("com.zennezo.provider.content");
}
