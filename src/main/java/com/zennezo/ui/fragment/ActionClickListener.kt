package com.zennezo.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.loader.app.LoaderManager
import app.feed.model.AccountSettings

/**
 * Handles clicks on the skin tone picker; actionId selects the action.
 */
class ActionClickListener(
    private val fragment: RegistrationSkinTonePickerFragment,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                // With an account, the selected tone is saved through loader 1. initLoader reuses
                // a running loader, so repeated clicks start no second save.
                val account = fragment.currentRequest
                if (account.hasAccount()) {
                    val currentValue = fragment.selectedToneId
                    val args = Bundle(2)
                    args.putParcelable("RegistrationSkinTonePickerFragment.ACCOUNT", AccountSettings.fromStore(fragment.currentRequest).account)
                    args.putString("RegistrationSkinTonePickerFragment.VALUE", currentValue)
                    LoaderManager.getInstance(fragment).initLoader(
                        1, args,
                        fragment.pickerLoaderCallbacks
                    )
                } else {
                    // Without an account, only the step result is recorded.
                    fragment.executeRequest(0, 0, Bundle.EMPTY)
                }
            }
            else -> {
                fragment.tagResolver?.showMessage(fragment.tag)
            }
        }
    }
}
