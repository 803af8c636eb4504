/*
 * Base for executors that send a batch of requests through a RequestHandler and collect results.
 * Subclasses supply execute and the result, error, cancel and recycle hooks. The shared
 * postRequest, cancelRequests and onCancelResult forward to the handler with this executor as
 * first argument.
 */
package com.zennezo.ad.executors;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;

public abstract class BaseRequestExecutor<Request, Result> {

    @NonNull
    public final RequestHandler<Request, Result> handler;

    public BaseRequestExecutor(@NonNull RequestHandler<Request, Result> handler) {
        this.handler = handler;
    }

    @NonNull
    public abstract List<Result> execute(@NonNull Collection<? extends Request> requests);

    public abstract void setResult(@NonNull Result result);

    public abstract void setError(int errorCode, String errorMessage);

    public abstract void cancelAll();

    /**
     * Null, as from polling an empty queue, returns false without calling the handler, which ends
     * the subclasses' posting loops.
     */
    public boolean postRequest(Request request) {
        if (request != null) {
            return handler.postAdRequest(this, request);
        }
        return false;
    }

    /**
     * An empty list never reaches the handler.
     */
    public void cancelRequests(@NonNull List<Request> requests) {
        if (!requests.isEmpty()) {
            handler.cancelAdRequests(this, requests);
        }
    }

    public void onCancelResult(Result result) {
        if (result != null) {
            handler.onCancelResult(this, result);
        }
    }

    public abstract void recycle();
}
