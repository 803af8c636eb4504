package com.zennezo.ui

/**
 * What a main-screen navigation change refreshes: for target type 0 the bottom navigation
 * controller (its tools badge), otherwise a list (its item decorations).
 */
class MainNavHolder(@JvmField val key: Any, @JvmField val targetType: Int)
