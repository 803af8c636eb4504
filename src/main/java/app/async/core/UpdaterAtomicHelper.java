/*
 * Implements SharedHelper's field operations with AtomicReferenceFieldUpdater instances supplied
 * by the caller, one updater per field. combine and dispatch use lazySet. That is an ordered store
 * which other threads may see later than with a volatile write. The three matches methods each
 * compare-and-set one receiver field and report whether the swap happened.
 */
package app.async.core;

import app.consent.util.SharedHelper;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class UpdaterAtomicHelper extends SharedHelper {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater waiterNextUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public UpdaterAtomicHelper(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
        // The argument 5 goes unchanged to the SharedHelper constructor.
        super(5);
        this.threadUpdater = atomicReferenceFieldUpdater;
        this.nextUpdater = atomicReferenceFieldUpdater2;
        this.waiterNextUpdater = atomicReferenceFieldUpdater3;
        this.listenersUpdater = atomicReferenceFieldUpdater4;
        this.valueUpdater = atomicReferenceFieldUpdater5;
    }

    @Override // app.consent.util.SharedHelper
    public final void combine(Waiter waiter, Waiter waiter2) {
        // Uses nextUpdater to store the waiter's link. The receiver-level updater,
        // waiterNextUpdater, is only used by matchesHolder.
        this.nextUpdater.lazySet(waiter, waiter2);
    }

    @Override // app.consent.util.SharedHelper
    public final void dispatch(Waiter waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }

    @Override // app.consent.util.SharedHelper
    public final boolean matchesBounds(AccountChangeReceiver reference, AutoAdvanceController expect, AutoAdvanceController replace) {
        boolean compareAndSet;
        // The loop retries only while the field still holds expect. So false is returned only
        // after the field has been seen holding some other value.
        do {
            compareAndSet = listenersUpdater.compareAndSet(reference, expect, replace);
            if (compareAndSet) {
                break;
            }
        } while (listenersUpdater.get(reference) == expect);
        return compareAndSet;
    }

    @Override // app.consent.util.SharedHelper
    public final boolean matchesValues(AccountChangeReceiver reference, Object expect, Object replace) {
        boolean compareAndSet;
        do {
            // For example, if the field holds A and expect is A, a successful swap returns true.
            // If another thread stored B first, the re-read sees B and the loop ends with false.
            compareAndSet = valueUpdater.compareAndSet(reference, expect, replace);
            if (compareAndSet) {
                break;
            }
        } while (valueUpdater.get(reference) == expect);
        return compareAndSet;
    }

    @Override // app.consent.util.SharedHelper
    public final boolean matchesHolder(AccountChangeReceiver reference, Waiter expect, Waiter replace) {
        boolean compareAndSet;
        do {
            // Swaps the receiver's waiter list head, with the same retry rule as the other two
            // matches methods.
            compareAndSet = waiterNextUpdater.compareAndSet(reference, expect, replace);
            if (compareAndSet) {
                break;
            }
        } while (waiterNextUpdater.get(reference) == expect);
        return compareAndSet;
    }
}
