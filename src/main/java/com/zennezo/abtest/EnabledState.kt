package com.zennezo.abtest

data class EnabledState(
    val base: Boolean,
    val pregnancy: Boolean?,
    val parenting: Boolean?,
    val ttc: Boolean?,
) : ValueSupplier {
    // Each stage falls back to the base state when it has no own value
    override val first: Any
        get() = pregnancy ?: base
    /**
     * Only null falls back; an explicit false overrides a true base.
     */
    override val second: Any
        get() = ttc ?: base
    override val third: Any
        get() = parenting ?: base
}
