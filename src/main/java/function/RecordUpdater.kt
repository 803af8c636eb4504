package function

import app.ads2.MemoryRecord

/**
 * One change to a memory record (its name, its date to remember): returns the changed copy, or
 * the record itself when the change makes no difference, so that no save is started for it.
 */
fun interface RecordUpdater {
    fun update(record: MemoryRecord): MemoryRecord
}
