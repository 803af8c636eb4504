package com.zennezo.promomodule;

import androidx.annotation.NonNull;

/**
 * Scheduled recommended products roundup: the feed at this URL replaces the default one while the
 * module matches. The reader only builds it when the URL is non-empty.
 */
public class RecommendedProductsModule extends ScheduledModule {
    @NonNull
    public final String url;

    public RecommendedProductsModule(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public String getUrl() {
        return url;
    }
}
