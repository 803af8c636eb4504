/*
 * Product and ad visibility go through schedule, which posts a delayed task keyed by
 * info.describe(), and through cancel, which removes that task. onStop drops every pending task.
 * All other events go straight to TrackingManager2, with fields copied from the info. Taps and
 * registry adds also pass extras built from the same info.
 */
package com.zennezo.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.extras.RecommendedProductExtras;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own analytics for recommended products: each call becomes the matching
 * TrackingManager2 product event. An impression is sent once a product has stayed visible for
 * IMPRESSION_DELAY_MS; hiding it sooner drops it.
 */
public final class AppTrackingListener
        implements RecommendedProductsTrackingManager.RecommendedProductsTrackingListener {

    /**
     * A product shown at 0 ms and hidden at 1500 ms sends nothing. If hidden at 2500 ms, its
     * impression was already sent at 2000 ms.
     */
    static final long IMPRESSION_DELAY_MS = 2000L;

    private final Context context;
    /**
     * Impressions are sent on the main thread, when the delay ends.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Pending impressions by the product's description (RecommendedProductsTrackingInfo.describe). */
    private final Map<String, Runnable> pending = new HashMap<>();

    public AppTrackingListener(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The instance is looked up on each event rather than kept.
     */
    private TrackingManager2 tracker() {
        return TrackingManager2.getInstance(context);
    }

    private static RecommendedProductExtras extras(@NonNull RecommendedProductsTrackingInfo info,
                                                   @Nullable String elementContent) {
        // elementContent is the product id for registry adds and the link for taps.
        return new RecommendedProductExtras(info.getCategory(), info.getSubcategory(),
                info.getTemplate(), info.getRetailerName(), info.getCmsPosition(),
                info.getDisplayPosition(), elementContent);
    }

    private void schedule(@NonNull RecommendedProductsTrackingInfo info, @NonNull Runnable impression) {
        final String key = info.describe();
        // A repeated visible call for a key still pending is ignored, so the 2000 ms wait is not
        // restarted and only one impression is queued.
        if (pending.containsKey(key)) {
            return;
        }
        Runnable task = () -> {
            // The key is removed before sending, so the same product shown again later schedules a
            // new impression.
            pending.remove(key);
            impression.run();
        };
        pending.put(key, task);
        handler.postDelayed(task, IMPRESSION_DELAY_MS);
    }

    private void cancel(@NonNull RecommendedProductsTrackingInfo info) {
        Runnable task = pending.remove(info.describe());
        // If the task is null, the key was never scheduled or has already fired; nothing is
        // cancelled.
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    /**
     * The three hooks below need no work; the tracker is looked up on each event.
     */
    @Override
    public void init() {
    }

    @Override
    public void onAppStart2() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Nothing half-seen is reported after the screen stops.
        for (Runnable task : pending.values()) {
            handler.removeCallbacks(task);
        }
        // After this, the next visible call for any product starts a fresh wait.
        pending.clear();
    }

    @Override
    public void trackProductVisible2(@NonNull RecommendedProductsTrackingInfo info) {
        // The info captured here is read when the task runs, 2000 ms later.
        schedule(info, () -> tracker().trackProductsImpression(context, info.getSection(),
                info.getScreen(), info.getAdUnitId(), info.getProducts(), info.getProduct(),
                info.getDisplayFormat(), info.getDisplayPosition()));
    }

    @Override
    public void trackProductInvisible2(@NonNull RecommendedProductsTrackingInfo info) {
        cancel(info);
    }

    @Override
    public void trackViewAll2(@NonNull RecommendedProductsTrackingInfo info) {
        // View all, registry, taps, shopping links and swipes are sent at once, with no delay.
        tracker().trackProductsViewAll(context, info.getSection(), info.getScreen(),
                info.getAdUnitId(), info.getProducts());
    }

    @Override
    public void trackProductAddToRegistry2(@NonNull RecommendedProductsTrackingInfo info,
                                           @Nullable String productId) {
        tracker().trackProductAddToRegistry(context, info.getSection(), info.getScreen(),
                info.getAdUnitId(), info.getProducts(), info.getProduct(), info.getDisplayFormat(),
                info.getDisplayPosition(), extras(info, productId));
    }

    @Override
    public void trackProductTap2(@NonNull RecommendedProductsTrackingInfo info, @Nullable String link) {
        tracker().trackProductsTap(context, info.getSection(), info.getScreen(), info.getAdUnitId(),
                info.getProducts(), info.getProduct(), info.getDisplayFormat(),
                info.getDisplayPosition(), extras(info, link));
    }

    @Override
    public void trackProductAdTap2(@NonNull RecommendedProductsTrackingInfo info) {
        // Ad events report info.getName() where product events report info.getProduct().
        tracker().trackProductsAdTap(context, info.getSection(), info.getScreen(),
                info.getAdUnitId(), info.getProducts(), info.getName(), info.getDisplayFormat(),
                info.getDisplayPosition());
    }

    @Override
    public void trackProductAdVisible2(@NonNull RecommendedProductsTrackingInfo info) {
        // Ads share the same delay and pending map as products, keyed by describe().
        schedule(info, () -> tracker().trackProductsAdImpression(context, info.getSection(),
                info.getScreen(), info.getAdUnitId(), info.getProducts(), info.getName(),
                info.getDisplayFormat(), info.getDisplayPosition()));
    }

    @Override
    public void trackProductAdInvisible2(@NonNull RecommendedProductsTrackingInfo info) {
        cancel(info);
    }

    @Override
    public void trackShoppingLinkTap2(@NonNull RecommendedProductsTrackingInfo info, @Nullable String link) {
        // Unlike the other events, no context or ad unit id is passed here.
        tracker().trackShoppingLinkTap(info.getSection(), info.getScreen(), info.getProducts(), link);
    }

    @Override
    public void trackSwipe2(@NonNull RecommendedProductsTrackingInfo info) {
        tracker().trackProductsSwipe(context, info.getSection(), info.getScreen(),
                info.getAdUnitId(), info.getProducts());
    }
}
