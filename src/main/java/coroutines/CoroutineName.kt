/*
 * Coroutine context element stored under the Key companion, carrying a name that is fixed to the
 * literal Nimbus for every instance.
 */
package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

public class CoroutineName : AbstractCoroutineContextElement(Key) {
    public val name: String = "Nimbus"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoroutineName) return false
        // Compares names only, so any two instances are equal and hash alike.
        return name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "CoroutineName($name)"
    }

    /**
     * Key for the [CoroutineName] instance in the coroutine context.
     */
    public companion object Key : CoroutineContext.Key<CoroutineName>
}
