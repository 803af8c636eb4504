/*
 * Runs once a watched future finishes. It stores the future's result in the owner only while the
 * owner's value still points at this task, and then completes the owner.
 */
package app.async.core;

import com.google.common.util.concurrent.ListenableFuture;

public final class FutureCompletionTask implements Runnable {
    public final ListenableFuture future;
    public final AccountListener owner;

    public FutureCompletionTask(AccountListener owner, ListenableFuture future) {
        this.owner = owner;
        this.future = future;
    }

    @Override
    public final void run() {
        // If some other value has already replaced this task in the owner, the result is dropped
        // and nothing is completed.
        if (this.owner.value != this) {
            return;
        }
        Object e = AccountChangeReceiver.getFutureValue(this.future);
        // Only the thread whose compare-and-set swaps this task for the result goes on to complete
        // the owner.
        if (AccountChangeReceiver.ATOMIC_HELPER.matchesValues(this.owner, this, e)) {
            AccountChangeReceiver.complete(this.owner);
        }
    }
}
