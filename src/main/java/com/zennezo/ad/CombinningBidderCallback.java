/*
 * Collects bidder outcomes until a preset number of bidders have answered, then hands the gathered
 * results to one callback. Successes add their result and errors add nothing, but both count down;
 * with a count of 3, two successes and one error deliver a list of two results.
 */
package com.zennezo.ad;

import app.callback.AdResultCallback;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class CombinningBidderCallback implements Bidder.Callback {
    public final AtomicInteger pendingCount;
    public final List<Bidder.Result> results = Collections.synchronizedList(new LinkedList<>());
    public final AdResultCallback callback;

    public CombinningBidderCallback(int pendingCount, @NonNull AdResultCallback callback) {
        this.pendingCount = new AtomicInteger(pendingCount);
        this.callback = callback;
    }

    private void attemptNotifyCallback() {
        // Only the call that brings the count exactly to zero notifies, so the callback runs once
        // however the answers interleave, and it receives a snapshot copy of the results.
        boolean notify = pendingCount.decrementAndGet() == 0;
        if (notify) {
            ArrayList<Bidder.Result> copy = new ArrayList<>(results);
            callback.accept(copy);
        }
    }

    @Override
    public void onSuccess(@NotNull Bidder bidder, @NotNull Bidder.Result result) {
        results.add(result);
        attemptNotifyCallback();
    }

    @Override
    public void onError(@NotNull Bidder bidder) {
        attemptNotifyCallback();
    }
}
