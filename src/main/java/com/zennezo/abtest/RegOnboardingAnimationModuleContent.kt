package com.zennezo.abtest

/**
 * Unlike the other suppliers, every segment is required, and there is no base fallback.
 */
data class RegOnboardingAnimationModuleContent(
    val pregnancy: RegOnboardingContent,
    val parenting: RegOnboardingContent,
    val ttc: RegOnboardingContent
) : ValueSupplier<RegOnboardingContent> {
    override fun forPregnancy(): RegOnboardingContent = pregnancy

    override fun forTtc(): RegOnboardingContent = ttc

    override fun forParenting(): RegOnboardingContent = parenting
}
