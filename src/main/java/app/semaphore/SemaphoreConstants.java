/*
 * Shared semaphore constants: four named FragmentCallbacks markers and two ints, each int obtained
 * from m9.a_2.i with 100 or 16 and a kotlinx.coroutines key string.
 */
package app.semaphore;

import com.zennezo.ui.fragment.FragmentCallbacks;

public abstract class SemaphoreConstants {

    public static final int maxSpinCycles = m9.a_2.i(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");

    /**
     * Each marker is a distinct instance carrying its own name; SemaphoreSegment.g stores
     * CANCELLED into a slot.
     */
    public static final FragmentCallbacks PERMIT = new FragmentCallbacks("PERMIT", 14);
    public static final FragmentCallbacks TAKEN = new FragmentCallbacks("TAKEN", 14);
    public static final FragmentCallbacks BROKEN = new FragmentCallbacks("BROKEN", 14);
    public static final FragmentCallbacks CANCELLED = new FragmentCallbacks("CANCELLED", 14);

    /**
     * Fixed once at class initialization; SemaphoreSegment uses it both to size acquirers and as
     * f()'s result, so every segment has the same slot count.
     */
    public static final int SEGMENT_SIZE = m9.a_2.i(16, 12, "kotlinx.coroutines.semaphore.segmentSize");
}
