package app.hooks;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * prepare edits an outgoing request; transform returns the client to send it with.
 */
public abstract class Hook {
    public abstract OkHttpClient transform(Context context, OkHttpClient cacheControl);

    public abstract void prepare(Context context, Request.Builder requestBuilder);
}
