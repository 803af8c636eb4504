/*
 * Base for dispatchers that serve as the context's ContinuationInterceptor: interceptContinuation
 * wraps each continuation in a DispatchedContinuation bound to this dispatcher, and subclasses
 * supply dispatchImpl to run blocks. dispatch forwards to dispatchImpl unless a subclass overrides
 * it. On release, the dispatcher waits for the continuation's reusable slot to leave the claimed
 * state and then detaches any cancellable child.
 */
package coroutines

import coroutines.internal.DispatchedContinuation
import coroutines.internal.REUSABLE_CLAIMED
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class BaseDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    public companion object {
        @JvmField
        public val Key: DispatcherKey =
            DispatcherKey(ContinuationInterceptor, { element: CoroutineContext.Element -> element as? BaseDispatcher })
    }

    public abstract fun dispatchImpl(context: CoroutineContext, block: Runnable)

    public open fun dispatch(context: CoroutineContext, block: Runnable) {
        dispatchImpl(context, block)
    }

    public open fun isDispatchNeeded(): Boolean {
        // Returns false only for UnconfinedDispatcher subclasses and true for every other subclass
        // that does not override this.
        return this !is UnconfinedDispatcher
    }

    final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        val dispatched = continuation as DispatchedContinuation<*>
        // spin until the reusable continuation is no longer claimed
        while (DispatchedContinuation.reusableContinuationUpdater.get(dispatched) === REUSABLE_CLAIMED) {
        }
        val reusable = DispatchedContinuation.reusableContinuationUpdater.get(dispatched) as? CancellableContinuationImpl<*>
        reusable?.detachChild()
    }

    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> {
        return DispatchedContinuation(this, continuation)
    }

    // polymorphic key lookup as done by ContinuationInterceptor
    public final override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        return super<ContinuationInterceptor>.get(key)
    }

    public final override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return super<ContinuationInterceptor>.minusKey(key)
    }

    override fun toString(): String {
        return javaClass.simpleName + '@' + hexAddress(this)
    }
}
