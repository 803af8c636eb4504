package com.zennezo.ui.feeding

import android.accounts.Account
import android.content.ContentValues

/**
 * One profile field change for the account update loader (FragmentCallbackHolder kind 18, for
 * ProfileEditFragment): [primary] is the account, [secondary] the values to send (one profile field
 * each time), [tertiary] the tracking event and [quaternary] the tracking section, which the caller
 * sets before it builds the loader from them. As UpdateLocalUserSimpleLoader.Builder does, the values
 * start with mSyncStatusId 1, so the account sync sends the changed user (UpdateUserV2Command).
 */
class ProfileUpdateRequest(account: Account?) {
    @JvmField var primary: Any? = account
    @JvmField var secondary: Any? = ContentValues().apply { put("mSyncStatusId", 1) }
    @JvmField var tertiary: Any? = null
    @JvmField var quaternary: Any? = null
}
