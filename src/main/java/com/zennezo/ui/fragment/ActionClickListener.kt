/*
 * Handles clicks for the skin tone picker fragment, chosen by actionId. For action 0 with a
 * signed-in account, it hands the account and the selected tone to loader 1 through the fragment's
 * multiCallbacks. For action 0 without an account, and for every other id, it reports the
 * fragment's tag to the tag resolver, if there is one.
 */
package com.zennezo.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.loader.app.LoaderManager

class ActionClickListener(
    private val fragment: RegistrationSkinTonePickerFragment,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                val profile = fragment.accountProfile
                if (profile.hasAccount()) {
                    val currentValue = fragment.selectedToneId
                    val args = Bundle(2)
                    args.putParcelable("RegistrationSkinTonePickerFragment.ACCOUNT", profile.account)
                    args.putString("RegistrationSkinTonePickerFragment.VALUE", currentValue)
                    // initLoader reconnects to a loader 1 that already exists instead of creating
                    // a new one, so a repeated click while it runs does not pass fresh args.
                    LoaderManager.getInstance(fragment).initLoader(
                        1, args,
                        fragment.multiCallbacks
                    )
                } else {
                    // Without an account there is nothing to save: the step is done.
                    fragment.tagResolver?.showMessage(fragment.tag)
                }
            }
            else -> {
                fragment.tagResolver?.showMessage(fragment.tag)
            }
        }
    }
}
