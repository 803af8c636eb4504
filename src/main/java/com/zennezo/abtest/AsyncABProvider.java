package com.zennezo.abtest;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses count down latch when their flags are ready; awaitReady blocks callers on it for at
 * most three seconds.
 */
abstract class AsyncABProvider implements AbTestFlags {
    public final CountDownLatch latch = new CountDownLatch(1);

    public AsyncABProvider() {
    }

    /**
     * Waits up to three seconds for the latch to be released; releases it on timeout.
     */
    public final void awaitReady() {
        try {
            // Counting down on timeout makes every later awaitReady return at once instead of
            // waiting another three seconds.
            if (!latch.await(3, TimeUnit.SECONDS)) {
                latch.countDown();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void prepare(@NonNull Context context) {
        // do nothing. This can be overridden if needed.
    }
}
