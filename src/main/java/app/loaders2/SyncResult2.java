package app.loaders2;

import app.ads2.MemoryRecord;
import com.zennezo.utils.Outcome;

/*
 * Result of a child update together with the healing memory record it created, if any.
 */
public final class SyncResult2 extends Outcome {
    public final MemoryRecord memoryRecord;

    public SyncResult2(Boolean syncResult, MemoryRecord memoryRecord) {
        super(syncResult);
        this.memoryRecord = memoryRecord;
    }

    /**
     * A result built from an exception never carries a memory record.
     */
    public SyncResult2(Exception sendResult) {
        super(500, sendResult, null);
        this.memoryRecord = null;
    }
}
