/*
 * Shared singleton implementation of FacebookStethoAdapter that does nothing: init, isEnable and
 * addNetworkInterceptors all return false and leave the given interceptor list untouched.
 */
package com.zennezo.stetho;

import android.content.Context;

import java.util.List;

import okhttp3.Interceptor;

public final class FacebookStethoAdapterImpl implements FacebookStethoAdapter {

    /**
     * Created when the class loads; getInstance returns this same object every time.
     */
    public static final FacebookStethoAdapterImpl INSTANCE = new FacebookStethoAdapterImpl();

    public static FacebookStethoAdapterImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean init(Context context) {
        return false;
    }

    @Override
    public boolean isEnable(Context context) {
        return false;
    }

    @Override
    public boolean addNetworkInterceptors(Context context, List<Interceptor> result) {
        return false;
    }
}
