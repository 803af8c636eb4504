package app.hooks;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Leaves requests as they are and returns the given client.
 */
public final class NoOpHook extends Hook {
    @Override
    public final void prepare(Context context, Request.Builder builder) {
    }

    @Override
    public final OkHttpClient transform(Context context, OkHttpClient control) {
        return control;
    }
}
