/*
 * Static entry points for the two executors; size is the number of outcomes each waits for and
 * also scales its timeout. The parallel one posts all requests at once, the serial one posts each
 * after the previous finishes.
 */
package com.zennezo.ad.executors;

public final class NativeAdExecutorFactory {
    private NativeAdExecutorFactory() { /* no-op */ }

    public static <T, D> BaseRequestExecutor<T, D> parallelRequestExecutor(
            int size,
            RequestHandler<T, D> handler) {
        return new ParallelRequestExecutor<>(size, handler);
    }

    public static <T, D> BaseRequestExecutor<T, D> serialRequestExecutor(
            int size,
            RequestHandler<T, D> handler) {
        return new SerialRequestExecutor<>(size, handler);
    }
}
