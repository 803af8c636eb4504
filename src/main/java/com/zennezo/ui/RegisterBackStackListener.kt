package com.zennezo.ui

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Keeps a step flow's current step in step with back navigation. Each back-stack entry is named
 * with its step. [kind] 0 is the registration flow ([RegisterActivity.mCurrentStep]; an empty
 * stack means the initial step), 1 the reset password flow ([ResetPasswordActivity.currentFragmentTag];
 * an empty stack means no step shown yet).
 */
class RegisterBackStackListener(
    private val activity: FragmentActivity,
    @JvmField val kind: Int,
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        val fm = activity.supportFragmentManager
        val count = fm.backStackEntryCount
        val top = if (count > 0) fm.getBackStackEntryAt(count - 1).name else null
        when (kind) {
            0 -> (activity as RegisterActivity).let { it.mCurrentStep = top ?: it.mInitialStep }
            else -> (activity as ResetPasswordActivity).currentFragmentTag = top
        }
    }
}
