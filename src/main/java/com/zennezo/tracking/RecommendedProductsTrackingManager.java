/*
 * Fans recommended-product tracking events out to a fixed array of listeners, and rewrites product
 * links on one redirect host with shared tracking parameters. getInstance lazily builds a
 * process-wide instance under a lock with a single app-level listener and calls that listener's
 * init before returning the instance. Every lifecycle and track method loops over the same array
 * in order and forwards its arguments to the matching listener method. With an empty array these
 * calls do nothing.
 */
package com.zennezo.tracking;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RecommendedProductsTrackingManager {
    /**
     * Guards creation of instance; getInstance reads and writes the field only while holding this
     * lock.
     */
    public static final Object lock = new Object();
    @Nullable
    public static RecommendedProductsTrackingManager instance;

    /**
     * Stored as passed, so the array's order is the order in which listeners receive each event.
     */
    public final RecommendedProductsTrackingListener[] trackers;

    /**
     * Does not call init on the listeners; getInstance calls initTrackers right after
     * constructing.
     */
    public RecommendedProductsTrackingManager(
            RecommendedProductsTrackingListener... trackers) {
        this.trackers = trackers;
    }

    public static RecommendedProductsTrackingManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Holds the application context rather than the caller's context.
                instance = new RecommendedProductsTrackingManager(
                        new AppTrackingListener(context.getApplicationContext())
                );
                // Runs inside the lock, so a concurrent caller waits and never receives an
                // instance whose listener has not been initialized.
                instance.initTrackers();
            }
            return instance;
        }
    }

    /**
     * Appends the common tracking parameters to links on the supported redirect host.
     */
    @Nullable
    public static String updateProductUrl(
            Context context,
            @Nullable String url,
            ProductTrackingInfo info
    ) {
        // Null and empty URLs are returned as they came.
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // The host match ignores case. A URL without a host, such as a relative path, gives a
            // null host; it fails this test and is returned unchanged.
            if ("r.zdbb.net".equalsIgnoreCase(host)) {
                Uri.Builder builder = uri.buildUpon();
                // The shared manager adds the common parameters to the builder, which starts from
                // the parsed URI, and the rebuilt string then replaces url.
                TrackingManager2.getInstance(context)
                        .appendCommonParams(uri, builder, info);
                url = builder.build().toString();
                new StringBuilder().append("Updated link: ").append(url);
            } else {
                new StringBuilder().append("Unsupported link host: ").append(url);
            }
            return url;
        }
    }

    public final void initTrackers() {
        // Calls init on each listener once per call; getInstance invokes this only when it creates
        // the instance.
        for (RecommendedProductsTrackingListener t : trackers) {
            t.init();
        }
    }

    public void onAppStart() {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.onAppStart2();
        }
    }

    public void onStart() {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.onStart();
        }
    }

    public void onStop() {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.onStop();
        }
    }

    public void trackProductVisible(
            @NonNull RecommendedProductsTrackingInfo info
    ) {
        // Every listener receives the same info object in turn; none is skipped.
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackProductVisible2(info);
        }
    }

    public void trackProductInvisible(
            @NonNull RecommendedProductsTrackingInfo info
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackProductInvisible2(info);
        }
    }

    public void trackViewAll(
            @NonNull RecommendedProductsTrackingInfo info
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackViewAll2(info);
        }
    }

    public void trackProductAddToRegistry(
            @NonNull RecommendedProductsTrackingInfo info,
            @Nullable String url
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackProductAddToRegistry2(info, url);
        }
    }

    public void trackProductTap(
            @NonNull RecommendedProductsTrackingInfo info,
            @Nullable String url
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackProductTap2(info, url);
        }
    }

    public void trackProductAdTap(
            @NonNull RecommendedProductsTrackingInfo info
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackProductAdTap2(info);
        }
    }

    public void trackProductAdVisible(
            @NonNull RecommendedProductsTrackingInfo info
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackProductAdVisible2(info);
        }
    }

    public void trackProductAdInvisible(
            @NonNull RecommendedProductsTrackingInfo info
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackProductAdInvisible2(info);
        }
    }

    public void trackShoppingLinkTap(
            @NonNull RecommendedProductsTrackingInfo info,
            @Nullable String url
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackShoppingLinkTap2(info, url);
        }
    }

    public void trackSwipe(
            @NonNull RecommendedProductsTrackingInfo info
    ) {
        for (RecommendedProductsTrackingListener t : trackers) {
            t.trackSwipe2(info);
        }
    }

    /**
     * Receives every event the manager forwards. Each method with a 2 suffix matches the manager
     * method of the same base name, and info is annotated as non-null.
     */
    public interface RecommendedProductsTrackingListener {
        void init();

        void onAppStart2();

        void onStart();

        void onStop();

        void trackProductVisible2(
                @NonNull RecommendedProductsTrackingInfo info
        );

        void trackProductInvisible2(
                @NonNull RecommendedProductsTrackingInfo info
        );

        void trackViewAll2(
                @NonNull RecommendedProductsTrackingInfo info
        );

        void trackProductAddToRegistry2(
                @NonNull RecommendedProductsTrackingInfo info,
                @Nullable String productId
        );

        void trackProductTap2(
                @NonNull RecommendedProductsTrackingInfo info,
                @Nullable String link
        );

        void trackProductAdTap2(
                @NonNull RecommendedProductsTrackingInfo info
        );

        void trackProductAdVisible2(
                @NonNull RecommendedProductsTrackingInfo info
        );

        void trackProductAdInvisible2(
                @NonNull RecommendedProductsTrackingInfo info
        );

        void trackShoppingLinkTap2(
                @NonNull RecommendedProductsTrackingInfo info,
                @Nullable String link
        );

        void trackSwipe2(
                @NonNull RecommendedProductsTrackingInfo info
        );
    }
}
