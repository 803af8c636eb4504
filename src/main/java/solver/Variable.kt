package solver

/**
 * A variable of a linear constraint solver with the strength of each of its nine goal slots.
 */
class Variable(@JvmField val name: String?) {
    @JvmField
    val strengths = FloatArray(9)

    override fun toString(): String = name ?: "variable"
}
