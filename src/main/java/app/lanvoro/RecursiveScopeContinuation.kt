/*
 * Implements the library's deep-recursion scope and a continuation in one object, so a recursive
 * call is parked in public fields rather than run directly. callRecursive records the suspended
 * continuation and the argument; resumeWith clears the continuation and keeps the outcome in
 * result. The suppressions permit subclassing the sealed DeepRecursiveScope and reaching internal
 * intrinsics.
 */
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "SEALED_INHERITOR_IN_DIFFERENT_MODULE",
    "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE"
)

package app.lanvoro

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import recursion.RecursiveBlock

class RecursiveScopeContinuation : DeepRecursiveScope<Unit, Any?>(), Continuation<Any?> {

    @JvmField
    var scope: RecursiveBlock? = null

    @JvmField
    var value: Unit? = null

    @JvmField
    var continuation: Continuation<Any?>? = null

    @JvmField
    var result: Any? = null

    // Stores the pending call and suspends; the caller resumes it later.
    override suspend fun callRecursive(value: Unit): Any? =
        suspendCoroutineUninterceptedOrReturn { c ->
            continuation = c
            this.value = value
            COROUTINE_SUSPENDED
        }

    /**
     * Calls into another DeepRecursiveFunction are not supported and always throw.
     */
    override suspend fun <U, S> DeepRecursiveFunction<U, S>.callRecursive(value: U): S =
        throw UnsupportedOperationException()

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        continuation = null
        // The whole Result object is stored, not its unwrapped value or exception.
        this.result = result
    }
}
