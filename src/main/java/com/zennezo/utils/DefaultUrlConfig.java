package com.zennezo.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.R;

/**
 * The site's hosts that relative content and image links are resolved against. The images host is
 * one of the app's host strings, read through the application that {@link #init} is given at the
 * app's start.
 */
public class DefaultUrlConfig implements UrlUtils.UrlConfig {

    private static Context appContext;

    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public String getContentUrl() {
        return "https://www.site.example";
    }

    @NonNull
    @Override
    public String getImageUrl() {
        return appContext.getString(R.string.wte_service_https_url_images);
    }
}
