/*
 * Pairs an impression id with its impression for a delayed message; equality and hashing use only
 * the id.
 */
package impression

class PendingRecord(val entryId: String, val entry: Impression?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PendingRecord

        return entryId == other.entryId
    }

    override fun hashCode(): Int {
        return entryId.hashCode()
    }

}
