/*
 * Posts every queued request at once, then blocks in execute until size outcomes arrive, cancelAll
 * runs, or the timeout passes. Each accepted setResult and each setError counts the latch down
 * once. Results accepted before closing are copied and returned. recycle readies the executor for
 * another execute call by resetting the cancel flag, results and latch.
 */
package com.zennezo.ad.executors;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class ParallelRequestExecutor<T, D> extends BaseRequestExecutor<T, D> {
    public final long timeoutMillis;
    public volatile CountDownLatch latch;
    private final int size;
    public final ArrayDeque<T> pendingRequests;
    public final CopyOnWriteArrayList<D> results;
    public final AtomicBoolean resultsClosed = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public ParallelRequestExecutor(int size, @NonNull RequestHandler<T, D> handler) {
        super(handler);
        // size times 0.75 minutes; e.g. size 4 gives 180000 ms.
        this.timeoutMillis = (long) (size * .75f * 60000L);
        this.size = size;
        // Counts size, not the number of requests passed in, so a smaller batch waits for the
        // timeout unless cancelled.
        this.latch = new CountDownLatch(size);
        this.pendingRequests = new ArrayDeque<>(size);
        this.results = new CopyOnWriteArrayList<>();
    }

    private void postAllInternal() {
        // Ends when cancelled, when the queue is empty, or when the handler refuses a request.
        while (!cancelled.get()) {
            if (!postRequest(pendingRequests.poll())) {
                break;
            }
        }
    }

    @Override
    public void cancelAll() {
        this.cancelled.set(true);
        // Counting down whatever remains releases a thread blocked in execute at once.
        for (long j = latch.getCount(), i = 0; i < j; ++i) {
            latch.countDown();
        }
    }

    @NonNull
    public final List<D> execute(@NonNull Collection<? extends T> requests) {
        pendingRequests.addAll(requests);
        resultsClosed.set(false);
        postAllInternal();
        try {
            // The await result is not checked, so a timeout and a full count are handled alike.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Log.e(ParallelRequestExecutor.class.getSimpleName(), "Interrupted: ", ex);
        }
        // Closing before copying sends results that arrive after the timeout to onCancelResult.
        resultsClosed.set(true);
        return new ArrayList<>(results);
    }

    @Override
    public void setResult(@NonNull D result) {
        // Results after cancelAll or the timeout go to onCancelResult and do not count down.
        if (!resultsClosed.get() && !cancelled.get()) {
            results.add(result);
            latch.countDown();
        } else {
            onCancelResult(result);
        }
    }

    @Override
    public void setError(int errorCode, String errorMessage) {
        // An error counts as one outcome even after closing.
        latch.countDown();
    }

    @Override
    public void recycle() {
        cancelled.set(false);
        results.clear();
        // A new latch is needed because a CountDownLatch cannot be reset; the field is volatile so
        // other threads see the replacement.
        latch = new CountDownLatch(size);
    }
}
