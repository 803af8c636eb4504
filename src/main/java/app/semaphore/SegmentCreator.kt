/*
 * A shared factory that builds each new SemaphoreSegment from its index and previous segment,
 * passing 0 as the third argument.
 */
package app.semaphore

internal class SegmentCreator : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(index: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(index, prev, 0)

    companion object {
        val creator = SegmentCreator()
    }
}
