package com.zennezo.ui.feeding

/**
 * Which content widget goes with which journal symptom ([pairs]: symptom id to widget id), and the
 * widget for symptoms without their own.
 */
data class JournalSymptomRelatedContentConfig(val defaultWidgetId: String?, val pairs: Map<Int, String>)
