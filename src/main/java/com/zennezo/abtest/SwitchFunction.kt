/*
 * Selects a value by id: 0 and 1 give the ValueSupplier's first value, 4 gives pregnancy, 5 picks
 * a confirmation content, 6 gives Unit, and other ids compare two Chars.
 */
package com.zennezo.abtest

class SwitchFunction(@JvmField val id: Int) :
    Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (id) {
            0 -> (p1 as ValueSupplier).first
            1 -> (p1 as ValueSupplier).first
            4 -> (p1 as RegOnboardingAnimationModuleContent).pregnancy
            5 -> {
                val data = p1 as SymptomsRelatedContentConfirmation
                when (p2 as Int) {
                    // Only a p2 of 4 uses healing, and then only when it is non-null.
                    4 -> data.healing ?: data.base
                    else -> data.base
                }
            }
            6 -> Unit
            else -> { (p1 as Char).compareTo(p2 as Char) }
        }
    }
}
