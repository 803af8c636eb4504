/*
 * Callbacks an executor uses to reach the request source: postAdRequest sends one request and
 * returns whether it was accepted, with false stopping further posting; cancelAdRequests receives
 * requests left unsent; onCancelResult receives results arriving after the batch closed or was
 * cancelled.
 */
package com.zennezo.ad.executors;

import androidx.annotation.NonNull;

import java.util.List;

public interface RequestHandler<Request, Result> {
    boolean postAdRequest(@NonNull BaseRequestExecutor<Request, Result> executor, @NonNull Request request);
    void cancelAdRequests(@NonNull BaseRequestExecutor<Request, Result> executor, @NonNull List<Request> requests);
    void onCancelResult(@NonNull BaseRequestExecutor<Request, Result> executor, @NonNull Result result);
}
