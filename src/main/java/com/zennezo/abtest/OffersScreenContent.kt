/*
 * Offer-screen header data with a base value and optional overrides; the ValueSupplier getters map
 * first, second and third to pregnancy, ttc and parenting, using base where the override is null.
 */
package com.zennezo.abtest

data class OffersScreenContent(
    val additionalTactic: String?,
    val base: HeaderIconUiData,
    val pregnancy: HeaderIconUiData?,
    val parenting: HeaderIconUiData?,
    val ttc: HeaderIconUiData?
) : ValueSupplier {
    override fun getFirst(): HeaderIconUiData = pregnancy ?: base

    override fun getSecond(): HeaderIconUiData = ttc ?: base

    override fun getThird(): HeaderIconUiData = parenting ?: base
}
