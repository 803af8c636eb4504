package com.zennezo.abtest

/**
 * Each segment falls back to base when its own value is null.
 */
data class OffersScreenContent(
    val additionalTactic: String?,
    val base: HeaderIconUiData,
    val pregnancy: HeaderIconUiData?,
    val parenting: HeaderIconUiData?,
    val ttc: HeaderIconUiData?
) : ValueSupplier<HeaderIconUiData> {
    override fun forPregnancy(): HeaderIconUiData = pregnancy ?: base

    override fun forTtc(): HeaderIconUiData = ttc ?: base

    override fun forParenting(): HeaderIconUiData = parenting ?: base
}
