package com.zennezo.abtest

data class BabySizeContent(
    val additionalTactic: String?,
    val base: EnabledUiData,
    val pregnancy: EnabledUiData?,
    val parenting: EnabledUiData?,
    val ttc: EnabledUiData?,
) : ValueSupplier {
    // Each stage falls back to the base content when it has no own value
    override val first: Any
        get() = pregnancy ?: base
    /**
     * Stage order is pregnancy, ttc, parenting, so second reads ttc and third reads parenting, not
     * the declaration order.
     */
    override val second: Any
        get() = ttc ?: base
    override val third: Any
        get() = parenting ?: base
}
