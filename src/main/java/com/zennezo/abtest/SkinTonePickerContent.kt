package com.zennezo.abtest

/**
 * Each segment falls back to base when its own value is null.
 */
data class SkinTonePickerContent(
    val additionalTactic: String?,
    val base: UiData,
    val pregnancy: UiData?,
    val parenting: UiData?,
    val ttc: UiData?
) : ValueSupplier<UiData> {
    override fun forPregnancy(): UiData = pregnancy ?: base

    override fun forTtc(): UiData = ttc ?: base

    override fun forParenting(): UiData = parenting ?: base
}
