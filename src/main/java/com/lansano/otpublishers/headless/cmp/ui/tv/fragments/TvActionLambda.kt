/*
 * Wraps one of six fragment actions as a no-argument Boolean function, picked by an integer mode
 * fixed at construction. Modes 0, 1 and 2, and any value above 4, pass a numeric action code to
 * the fragment's tvContainerFragment. Modes 3 and 4 send a named preference-center event through
 * TextFormatter, using the fragment's activity, otSdk and otConfiguration.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import ads2.TextFormatter

import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataManager

/**
 * Actions invoked from [ConsentDetailFragment], selected by [mode]; each returns true
 */
class TvActionLambda(
    val fragment: ConsentDetailFragment, val mode: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        // with(fragment) lets the branches read the fragment's members directly. Every branch
        // returns true, even when the container or the activity is null and nothing runs.
        return with(fragment) {
            when (mode) {
                0 -> {
                    tvContainerFragment?.handleAction(21)
                    true
                }

                1 -> {
                    tvContainerFragment?.handleAction(22)
                    true
                }

                2 -> {
                    tvContainerFragment?.handleAction(14);
                    true
                }

                3 -> {
                    activity?.let {
                        TextFormatter.sendEvent(
                            it, otSdk, otConfiguration,
                            "PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING",
                            TvDataManager.getSdkInstance()
                        )
                    }
                    true
                }

                4 -> {
                    activity?.let {
                        TextFormatter.sendEvent(
                            it, otSdk, otConfiguration,
                            "PREFERENCE_CENTER_CLOSE",
                            TvDataManager.getSdkInstance()
                        )
                    }
                    true
                }

                else -> {
                    tvContainerFragment?.handleAction(23);
                    true
                }
            }
        }
    }
}
