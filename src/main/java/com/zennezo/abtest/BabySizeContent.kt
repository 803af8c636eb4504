package com.zennezo.abtest

data class BabySizeContent(
    val additionalTactic: String?,
    val base: EnabledUiData,
    val pregnancy: EnabledUiData?,
    val parenting: EnabledUiData?,
    val ttc: EnabledUiData?,
) : ValueSupplier {
    // Each stage falls back to the base content when it has no own value
    override fun getFirst(): Any =
        pregnancy ?: base
    /**
     * Stage order is pregnancy, ttc, parenting, so second reads ttc and third reads parenting, not
     * the declaration order.
     */
    override fun getSecond(): Any =
        ttc ?: base
    override fun getThird(): Any =
        parenting ?: base
}
