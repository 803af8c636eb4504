/*
 * Abstraction for setting up a network debugging tool and adding its OkHttp interceptors to a
 * caller's list, with each step returning a boolean.
 */
package com.zennezo.stetho;

import android.content.Context;

import java.util.List;

import okhttp3.Interceptor;

public interface FacebookStethoAdapter {
    boolean init(Context context);
    boolean isEnable(Context context);
    boolean addNetworkInterceptors(Context context, List<Interceptor> result);
}
