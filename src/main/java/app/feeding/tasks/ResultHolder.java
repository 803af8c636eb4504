/*
 * Pairs the videos and the error codes, each keyed by task index, that ParallelTaskLoader gathers.
 */
package app.feeding.tasks;

import android.util.SparseIntArray;

import app.collections.ActivityRegistry;

public final class ResultHolder {
    public final ActivityRegistry results;
    public final SparseIntArray errorCodes;

    public ResultHolder(ActivityRegistry results, SparseIntArray errorCodes) {
        this.results = results;
        this.errorCodes = errorCodes;
    }
}
