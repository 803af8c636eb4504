/*
 * Implements SharedHelper's field operations with plain writes and monitor locking. combine sets a
 * waiter's next link and dispatch sets its thread. Each matches method locks the
 * AccountChangeReceiver and compares one field with expect by identity. It stores replace only on
 * a match and returns whether it did.
 */
package app.async.core;

import app.consent.util.SharedHelper;

public final class SynchronizedAtomicHelper extends SharedHelper {
    public SynchronizedAtomicHelper(int i) {
        super(i);
    }

    @Override // app.consent.util.SharedHelper
    public final void combine(Waiter waiter, Waiter waiter2) {
        // A plain write with no locking. Any ordering with the locked compare-and-set methods
        // below comes only from the volatile field.
        waiter.next = waiter2;
    }

    @Override // app.consent.util.SharedHelper
    public final void dispatch(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override // app.consent.util.SharedHelper
    public final boolean matchesBounds(AccountChangeReceiver reference, AutoAdvanceController expect, AutoAdvanceController replace) {
        // Locking the receiver itself serializes all three compare-and-set methods on the same
        // receiver against each other.
        synchronized (reference) {
            // The test uses identity (!=), so an equal but distinct object does not match and
            // nothing is written.
            if (reference.listeners != expect) {
                return false;
            }
            reference.listeners = replace;
            return true;
        }
    }

    @Override // app.consent.util.SharedHelper
    public final boolean matchesValues(AccountChangeReceiver reference, Object expect, Object replace) {
        synchronized (reference) {
            if (reference.value != expect) {
                return false;
            }
            reference.value = replace;
            return true;
        }
    }

    @Override // app.consent.util.SharedHelper
    public final boolean matchesHolder(AccountChangeReceiver reference, Waiter expect, Waiter replace) {
        synchronized (reference) {
            if (reference.waiters != expect) {
                return false;
            }
            reference.waiters = replace;
            return true;
        }
    }
}
