/*
 * Onboarding text shown after the screen named by showAfterScreen.
 */
package com.zennezo.abtest

data class RegOnboardingContent(
    val showAfterScreen: String,
    val title: String,
    val description: String
)
