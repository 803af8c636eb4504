package app.hooks;

import android.content.Context;

import app.net.CacheControl;
import app.net.RequestBuilder;

/**
 * Leaves requests as they are and returns the given cache control.
 */
public final class NoOpHook extends Hook {
    @Override
    public final void prepare(Context context, RequestBuilder builder) {
    }

    @Override
    public final CacheControl transform(Context context, CacheControl control) {
        return control;
    }
}
