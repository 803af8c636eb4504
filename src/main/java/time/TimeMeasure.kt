/*
 * Represents a fixed duration of 1800 seconds that can be converted into any TimeUnit. Equality
 * compares the millisecond value.
 */
package time

import java.io.Serializable
import java.util.concurrent.TimeUnit

internal class TimeMeasure : Serializable {

    fun valueIn(toUnit: TimeUnit): Long {
        // For example, MINUTES gives 30 and MILLISECONDS gives 1,800,000.
        return toUnit.convert(VALUE, UNIT)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        val o = other as? TimeMeasure
        // Both sides hold the same constants, so any two instances compare equal.
        return valueIn(TimeUnit.MILLISECONDS) == o?.valueIn(TimeUnit.MILLISECONDS)
    }

    override fun hashCode(): Int {
        // Built from the same constants as equals, so equal instances share one hash code.
        var result = VALUE.toInt()
        result = 31 * result + UNIT.hashCode()
        return result
    }

    override fun toString() = "TimeMeasure{value=$VALUE, unit=$UNIT}"

    private companion object {
        // The measure is always 1800 seconds
        const val VALUE = 1800L
        val UNIT: TimeUnit = TimeUnit.SECONDS
    }
}
