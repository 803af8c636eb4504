/*
 * Forwards a request's outcome to the executor that posted it: a result goes to setResult, an
 * error to setError, where the executor counts it toward its batch.
 */
package com.zennezo.ad.executors;

import androidx.annotation.NonNull;

public class ExecutionSignal<Result> {
    @NonNull
    public final BaseRequestExecutor executor;

    public ExecutionSignal(@NonNull BaseRequestExecutor<?, Result> executor) {
        this.executor = executor;
    }

    public void setAd(@NonNull Result result) {
        executor.setResult(result);
    }

    public void setError(int errorCode, String errorMessage) {
        executor.setError(errorCode, errorMessage);
    }
}
