package com.zennezo.consent

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Inflates a [View] that is used in the In-App Preferences.
 */
interface SettingsProvider {
    /**
     * @param [inflater] The [LayoutInflater] object that can be used to inflate any views in the fragment,
     * @param [parent] The parent that the fragment's UI should be attached to. The fragment
     * should not add the view itself, but this can be used to generate the LayoutParams of the view.
     */
    fun inflate(
        inflater: LayoutInflater,
        parent: ViewGroup,
    )

    /**
     * Called when the view previously created by [inflate] has been detached
     * from the fragment.
     */
    fun onDestroyView()
}
