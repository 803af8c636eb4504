package com.zennezo.utils;

import androidx.annotation.NonNull;

/**
 * The site's hosts that relative content and image links are resolved against.
 */
public class DefaultUrlConfig implements UrlUtils.UrlConfig {

    @NonNull
    @Override
    public String getContentUrl() {
        return "https://www.site.example";
    }

    @NonNull
    @Override
    public String getImageUrl() {
        return "https://images.site.example";
    }
}
