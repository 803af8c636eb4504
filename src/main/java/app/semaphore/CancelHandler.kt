package app.semaphore

internal class CancelHandler(
    private val owner: SemaphoreState,
    private val segment: SemaphoreWaiter,
    private val mode: Int,
) : (Throwable?) -> Unit {
    // Mode 0 only releases; any other mode clears the stored reference first.
    override operator fun invoke(e: Throwable?) = when (mode) {
        0 -> owner.release(null)
        else -> {
            SemaphoreState.referenceUpdater[owner] = null
            owner.release(null)
        }
    }
}
