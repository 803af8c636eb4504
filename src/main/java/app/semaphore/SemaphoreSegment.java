/*
 * Holds one segment of SEGMENT_SIZE slots in an AtomicReferenceArray, passing its id, previous
 * segment and pointer count to u_2. f() reports the slot count, and g(index, context) marks a slot
 * cancelled before calling the inherited h().
 */
package app.semaphore;

import com.zennezo.ui.fragment.FragmentCallbacks;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import m9.u_2;

/**
 * Segment holding the state of {@link SemaphoreConstants#SEGMENT_SIZE} slots.
 */
public final class SemaphoreSegment extends u_2 {

    /**
     * The length is fixed at SEGMENT_SIZE, so valid indices run from 0 to SEGMENT_SIZE - 1, and
     * every slot starts as null.
     */
    public final AtomicReferenceArray acquirers = new AtomicReferenceArray<>(SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public final int f() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override
    public final void g(int index, CoroutineContext context) {
        FragmentCallbacks cancelled = SemaphoreConstants.CANCELLED;
        acquirers.set(index, cancelled);
        // Runs only after the slot already holds CANCELLED.
        h();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + c + ", hashCode=" + hashCode() + "]";
    }
}
