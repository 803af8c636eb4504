/*
 * Holds a base disclaimer and optional category disclaimers; each getter returns its category's
 * disclaimer, or the base one when that category is null.
 */
package com.zennezo.abtest

data class SymptomsRelatedContentConfirmation(
        val base: MedicalDisclaimer,
        val pregnancy: MedicalDisclaimer?,
        val parenting: MedicalDisclaimer?,
        val ttc: MedicalDisclaimer?,
        val healing: MedicalDisclaimer?
) : ValueSupplier {
    override fun getFirst(): MedicalDisclaimer = pregnancy ?: base

    override fun getSecond(): MedicalDisclaimer = ttc ?: base

    override fun getThird(): MedicalDisclaimer = parenting ?: base
}
