package app.hooks;

import android.content.Context;

import app.net.CacheControl;
import okhttp3.Request;

/**
 * Leaves requests as they are and returns the given cache control.
 */
public final class NoOpHook extends Hook {
    @Override
    public final void prepare(Context context, Request.Builder builder) {
    }

    @Override
    public final CacheControl transform(Context context, CacheControl control) {
        return control;
    }
}
