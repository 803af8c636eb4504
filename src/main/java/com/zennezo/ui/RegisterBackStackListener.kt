package com.zennezo.ui

import androidx.fragment.app.FragmentManager

/**
 * Keeps [RegisterActivity.mCurrentStep] in step with back navigation. Each back-stack entry is
 * named with its step, and an empty stack means the initial step. [kind] 0 is the registration
 * flow, the only one there is.
 */
class RegisterBackStackListener(
    private val activity: RegisterActivity,
    @JvmField val kind: Int,
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        val fm = activity.supportFragmentManager
        val count = fm.backStackEntryCount
        activity.mCurrentStep = if (count > 0) fm.getBackStackEntryAt(count - 1).name else activity.mInitialStep
    }
}
