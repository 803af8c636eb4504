/*
 * Same construction as SegmentCreator: its shared instance builds a SemaphoreSegment from the
 * index and previous segment, passing 0.
 */
package app.semaphore

internal class SegmentCreatorCopy : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(index: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(index, prev, 0)

    companion object {
        val creator = SegmentCreatorCopy()
    }
}
