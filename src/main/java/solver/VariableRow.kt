package solver

/**
 * A row of a linear constraint solver's tableau: a variable with its constant.
 */
class VariableRow(@JvmField val variable: Variable?, @JvmField val constant: Float)
