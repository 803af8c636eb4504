package com.zennezo.ui

/**
 * One badge of the bottom navigation: [kind] says which source shows it (0 the consent products, 1
 * the tools config, 2 the registry builder), [target] is the controller it belongs to.
 */
class DurationPickerDialog(@JvmField val target: MainBottomNavController, @JvmField val kind: Int)
