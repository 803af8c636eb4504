package app.hooks;

import android.content.Context;

import app.net.CacheControl;
import okhttp3.Request;

/**
 * prepare edits an outgoing request; transform returns the cache control to use.
 */
public abstract class Hook {
    public abstract CacheControl transform(Context context, CacheControl cacheControl);

    public abstract void prepare(Context context, Request.Builder requestBuilder);
}
