package com.zennezo.abtest

data class EnabledState(
    val base: Boolean,
    val pregnancy: Boolean?,
    val parenting: Boolean?,
    val ttc: Boolean?,
) : ValueSupplier {
    // Each stage falls back to the base state when it has no own value
    override fun getFirst(): Any =
        pregnancy ?: base
    /**
     * Only null falls back; an explicit false overrides a true base.
     */
    override fun getSecond(): Any =
        ttc ?: base
    override fun getThird(): Any =
        parenting ?: base
}
