/*
 * Outcome of one indexed feed task; each constructor leaves the other field null, and
 * ParallelTaskLoader treats a null value as failure.
 */
package app.feeding.tasks;

import app.ads2.VideoEntry;

public final class TaskResult {
    public final VideoEntry value;
    public final Exception error;
    public final int index;

    public TaskResult(int index, VideoEntry value) {
        this.value = value;
        this.error = null;
        this.index = index;
    }

    public TaskResult(int index, Exception error) {
        this.error = error;
        this.value = null;
        this.index = index;
    }

}
