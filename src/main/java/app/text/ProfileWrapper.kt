package app.text

import app.account.AccountProfile

/**
 * The values of a profile that texts can name.
 */
class ProfileWrapper(@JvmField val profile: AccountProfile) {

    /**
     * The active child's name, or the profile's default label ("Baby", "Baby-To-Be").
     */
    val childName: String?
        get() = profile.getChildName()
}
