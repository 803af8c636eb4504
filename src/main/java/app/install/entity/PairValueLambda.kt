package app.install.entity

import android.util.Pair
import kotlin.jvm.internal.Lambda

// Kinds 0 and 2 read the first element, kind 1 and any other read the second.
class PairValueLambda(val pair: Pair<*, *>?, val kind: Int) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Returns null for a null pair and throws ClassCastException if the element has another type.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> pair?.first as String?
            1 -> pair?.second as String?
            2 -> pair?.first as String?
            else -> pair?.second as Int?
        }
    }
}
