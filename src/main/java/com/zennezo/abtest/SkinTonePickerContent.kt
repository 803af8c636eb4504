/*
 * Skin tone picker data; the ValueSupplier getters return pregnancy, ttc or parenting as first,
 * second and third, using base wherever that one is null.
 */
package com.zennezo.abtest

data class SkinTonePickerContent(
    val additionalTactic: String?,
    val base: UiData,
    val pregnancy: UiData?,
    val parenting: UiData?,
    val ttc: UiData?
) : ValueSupplier {
    override fun getFirst(): UiData = pregnancy ?: base

    override fun getSecond(): UiData = ttc ?: base

    override fun getThird(): UiData = parenting ?: base
}
