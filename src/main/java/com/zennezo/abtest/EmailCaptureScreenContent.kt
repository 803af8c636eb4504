package com.zennezo.abtest

/**
 * The tactic and consent strings apply to every stage; only the title and description vary by
 * stage.
 */
data class EmailCaptureScreenContent(
    val additionalTactic: String?,
    val consentFormat: String,
    val consentAcceptAllFormat: String,
    val consentOpenSeparateScreen: String,
    val base: TextUiData,
    val pregnancy: TextUiData?,
    val parenting: TextUiData?,
    val ttc: TextUiData?,
) : ValueSupplier {
    // Each stage falls back to the base content when it has no own value
    override fun getFirst(): Any =
        pregnancy ?: base
    /**
     * As elsewhere, second is ttc and third is parenting.
     */
    override fun getSecond(): Any =
        ttc ?: base
    override fun getThird(): Any =
        parenting ?: base
}
