package app.sync2;

import app.consent2.MultiTypeHolder;

/**
 * Authority of the community content provider, for constructing content provider Uris.
 */
public abstract class CommunityProvider {

    /**
     * Every community contract builds its URI and MIME types from this one holder.
     */
    public static final MultiTypeHolder AUTHORITY = new MultiTypeHolder("com.zennezo.provider.community");
}
