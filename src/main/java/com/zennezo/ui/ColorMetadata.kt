package com.zennezo.ui

/**
 * The colours of a collapsing header: its title text, the toolbar tint when collapsed (primary) and
 * expanded (secondary), and its background and scrim.
 */
class ColorMetadata {
    @JvmField var textColor: Int = 0
    @JvmField var primaryTint: Int = 0
    @JvmField var secondaryTint: Int = 0
    @JvmField var backgroundColor: Int = 0
}
