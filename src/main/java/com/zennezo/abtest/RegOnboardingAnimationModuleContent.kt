/*
 * Onboarding content for three stages; the ValueSupplier getters return pregnancy as first, ttc as
 * second and parenting as third, with no fallback.
 */
package com.zennezo.abtest

data class RegOnboardingAnimationModuleContent(
    val pregnancy: RegOnboardingContent,
    val parenting: RegOnboardingContent,
    val ttc: RegOnboardingContent
) : ValueSupplier {
    override fun getFirst(): RegOnboardingContent = pregnancy

    override fun getSecond(): RegOnboardingContent = ttc

    override fun getThird(): RegOnboardingContent = parenting
}
