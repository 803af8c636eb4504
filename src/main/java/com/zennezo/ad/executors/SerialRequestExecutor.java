/*
 * Posts queued requests one at a time: execute posts the first, and each setResult or setError
 * posts the next before counting the latch down. execute blocks until size outcomes, cancelAll or
 * the timeout, then closes and hands unsent requests to cancelRequests. It then returns the
 * results gathered. recycle resets the cancel flag, results and latch for the next batch.
 */
package com.zennezo.ad.executors;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class SerialRequestExecutor<T, D> extends BaseRequestExecutor<T, D> {
    public final long timeoutMillis;
    public volatile CountDownLatch latch;
    private final int size;
    public final ConcurrentLinkedQueue<T> pendingRequests;
    public final CopyOnWriteArrayList<D> results;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public SerialRequestExecutor(int size, RequestHandler<T, D> handler) {
        super(handler);
        // One minute per expected outcome; e.g. size 3 gives 180000 ms.
        this.timeoutMillis = 60000L * size;
        this.size = size;
        this.latch = new CountDownLatch(size);
        this.pendingRequests = new ConcurrentLinkedQueue<>();
        this.results = new CopyOnWriteArrayList<>();
    }

    private boolean postNextInternal() {
        // False when cancelled, when the queue is empty, or when the handler refuses; callers
        // ignore the value.
        return !cancelled.get() && postRequest(pendingRequests.poll());
    }

    @Override
    public void cancelAll() {
        this.cancelled.set(true);
        for (long j = latch.getCount(), i = 0; i < j; ++i) {
            latch.countDown();
        }
    }

    @NonNull
    public final List<D> execute(@NonNull Collection<? extends T> requests) {
        pendingRequests.addAll(requests);
        closed.set(false);
        // If this first post fails, nothing else posts, and execute waits for the timeout or
        // cancelAll.
        postNextInternal();
        try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Log.e(SerialRequestExecutor.class.getSimpleName(), "Interrupted: ", ex);
        }
        closed.set(true);
        // Requests never posted before the timeout or cancel go to the handler as one batch, then
        // the queue is emptied so the next execute starts fresh.
        if (!pendingRequests.isEmpty()) {
            cancelRequests(new ArrayList<>(pendingRequests));
        }
        pendingRequests.clear();
        return new ArrayList<>(results);
    }

    @Override
    public void setResult(@NonNull D result) {
        // The latch is read once so that a recycle swapping the field mid-call does not redirect
        // this count-down.
        final CountDownLatch latch = this.latch;
        try {
            if (!closed.get() && !cancelled.get()) {
                results.add(result);
                postNextInternal();
            } else {
                // Unlike the parallel executor, a late result still counts the latch down here.
                onCancelResult(result);
            }
        } finally {
            // In finally so the count drops even if posting the next request throws.
            latch.countDown();
        }
    }

    @Override
    public void setError(int errorCode, String errorMessage) {
        final CountDownLatch latch = this.latch;
        try {
            postNextInternal();
        } finally {
            latch.countDown();
        }
    }

    @Override
    public void recycle() {
        cancelled.set(false);
        results.clear();
        latch = new CountDownLatch(size);
    }
}
