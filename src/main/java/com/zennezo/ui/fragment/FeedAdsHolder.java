package com.zennezo.ui.fragment;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drives the ads of a home feed through the feed's {@link AdsCallback}: it asks the host to start
 * the ad loader for a window of the feed's ad positions (onSelectionChanged), and hands the loaded
 * native ads (onLoaded) and banner requests (onUpdated) back to it, which places them in the
 * adapter's ad slots. The loader callbacks report their results here (onNativeAdsLoaded,
 * onBannerAdsLoaded).
 * <p>
 * Ads are paged: the first request covers the first {@code pageSize} positions (those near the
 * top of the feed); the remaining positions are requested once the user scrolls the feed
 * (updateState with STATE_SCROLLED, from the feed's scroll listener) and the first page has been
 * delivered. A page size of 0 or less requests every position at once.
 */
public final class FeedAdsHolder {

    /** Loaded ads are refreshed once they are older than this (55 minutes), as the feed's refresh timer. */
    public static final long REFRESH_INTERVAL_MS = 3300000L;

    /** The feed's list came to rest after the user scrolled it. */
    public static final int STATE_SCROLLED = 1;

    public final Fragment host;
    public final int[] positions;
    public final int pageSize;
    public final AdsCallback callback;

    /** How many of positions have been requested so far (a prefix of positions). */
    public int requestedCount;
    /** Whether the request for the current window is still running. */
    public boolean loading;
    /** Uptime of the last delivered native ads, 0 before any. */
    public long loadedAt;
    /** Whether the user has scrolled the feed since the last load(), which lets the next page load. */
    public boolean scrolled;
    /** Set by release(): what the host's loader holds is stale, so the next load() restarts it. */
    public boolean released;

    public FeedAdsHolder(@NonNull Fragment host, @NonNull int[] positions, int pageSize,
                         @NonNull AdsCallback callback) {
        this.host = host;
        this.positions = positions;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @NonNull
    public static FeedAdsHolder create(@NonNull Fragment host, @NonNull int[] positions, int pageSize,
                                       @NonNull AdsCallback callback) {
        return new FeedAdsHolder(host, positions, pageSize, callback);
    }

    /**
     * Requests the first window of positions. A holder that has already requested some keeps them
     * (the host's loader manager keeps the running or loaded request, as after a configuration
     * change); after release() the request is restarted, so no ads of the old content come back.
     */
    public void load() {
        if (positions.length == 0) {
            return;
        }
        if (requestedCount == 0) {
            requestedCount = firstWindow();
        }
        boolean restart = released;
        released = false;
        loading = true;
        callback.onSelectionChanged(Arrays.copyOf(positions, requestedCount), restart);
    }

    /**
     * Forgets what was requested and loaded; the next load() starts from the first window again.
     */
    public void release() {
        requestedCount = 0;
        loading = false;
        loadedAt = 0L;
        scrolled = false;
        released = true;
    }

    /**
     * Native ads (or the error) of the current window. The host always gets a list (empty on
     * error), then the next window is requested when positions are left.
     */
    public void onNativeAdsLoaded(@Nullable int[] loadedPositions, @Nullable List ads,
                                  @Nullable Exception error) {
        loading = false;
        loadedAt = SystemClock.uptimeMillis();
        callback.onLoaded(ads != null ? ads : Collections.emptyList());
        // A scroll that came while the first page loaded asks for the next page now. Paging goes
        // on only after a successful page, so a failing ad server is not asked again.
        if (error == null && scrolled) {
            requestNextPage();
        }
    }

    /**
     * The feed's scroll state: STATE_SCROLLED requests the positions not requested yet (once the
     * current page has arrived). force requests them even before that.
     */
    public void updateState(int state, boolean force) {
        if (state == STATE_SCROLLED) {
            scrolled = true;
            if (force || (!loading && loadedAt != 0L)) {
                requestNextPage();
            }
        }
    }

    private void requestNextPage() {
        if (host.getHost() != null && requestedCount > 0 && requestedCount < positions.length) {
            requestedCount = positions.length;
            loading = true;
            callback.onSelectionChanged(Arrays.copyOf(positions, requestedCount), true);
        }
    }

    /** Banner requests of the current window, handed to the host as they come. */
    public void onBannerAdsLoaded(@Nullable List ads, @Nullable int[] loadedPositions) {
        loading = false;
        loadedAt = SystemClock.uptimeMillis();
        callback.onUpdated(ads != null ? ads : Collections.emptyList());
    }

    /**
     * Requests the positions again when the loaded ads are older than REFRESH_INTERVAL_MS; nothing
     * happens while a request runs or before anything was loaded.
     */
    public void refreshAdsIfNeeded() {
        if (!loading && loadedAt != 0L && requestedCount > 0
                && SystemClock.uptimeMillis() - loadedAt >= REFRESH_INTERVAL_MS) {
            loading = true;
            callback.onSelectionChanged(Arrays.copyOf(positions, requestedCount), true);
        }
    }

    private int firstWindow() {
        return pageSize <= 0 ? positions.length : Math.min(pageSize, positions.length);
    }
}
