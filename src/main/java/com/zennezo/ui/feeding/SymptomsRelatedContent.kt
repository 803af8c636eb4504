/*
 * Immutable holder that pairs a title and educational content with an optional medical disclaimer.
 */
package com.zennezo.ui.feeding

import com.zennezo.abtest.MedicalDisclaimer

data class SymptomsRelatedContent(
    val title: String,
    val medicalDisclaimer: MedicalDisclaimer?,
    val educationalContent: ActivityContent
)
