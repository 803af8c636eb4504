/*
 * Wraps the continuation cont together with its owning SemaphoreState, passing most calls straight
 * to cont. The b and f resume paths both build a CancelHandler from the owner, this waiter and the
 * mode 1 or 0, hand it to cont, and clear the owner's field through ownerUpdater. Both ignore the
 * onCancellation argument they receive.
 */
package app.semaphore;

import com.zennezo.ui.fragment.FragmentCallbacks;

import h9.P0_2;
import h9.k;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import m9.u_2;

public final class SemaphoreWaiter implements h9.j_2, P0_2 {

    public final SemaphoreState owner;
    public final k cont;

    public SemaphoreWaiter(SemaphoreState owner, k cont) {
        this.owner = owner;
        this.cont = cont;
    }

    @Override
    public final void a(u_2 segment, int index) {
        cont.a(segment, index);
    }

    @Override
    public final FragmentCallbacks b(Object value, Function1 onCancellation) {
        // The value must be a Unit, or the cast throws ClassCastException.
        Unit unit = (Unit) value;
        SemaphoreState owner = this.owner;
        CancelHandler handler = new CancelHandler(owner, this, 1);
        FragmentCallbacks token = cont.D(unit, handler);
        // The owner field is cleared only when cont.D returns a token, and that token is returned
        // unchanged, including null.
        if (token != null) {
            SemaphoreState.ownerUpdater.set(owner, null);
        }
        return token;
    }

    @Override
    public final void f(Object value, Function1 onCancellation) {
        Unit unit = (Unit) value;
        SemaphoreState owner = this.owner;
        // Unlike b, this path always clears the owner field, and does so before cont is resumed.
        SemaphoreState.ownerUpdater.set(owner, null);
        CancelHandler handler = new CancelHandler(owner, this, 0);
        cont.f(unit, handler);
    }

    @Override
    public final CoroutineContext getContext() {
        // The context is cont's e field.
        return cont.e;
    }

    @Override
    public final boolean isActive() {
        return cont.isActive();
    }

    @Override
    public final void l(Object value) {
        cont.l(value);
    }

    @Override
    public final void resumeWith(Object result) {
        cont.resumeWith(result);
    }
}
