package app.userdata

/** The arguments of the loader of an account's user data. */
object UserDataLoader {
    /** The account (android.accounts.Account) whose user data is loaded. */
    const val EXTRA_ACCOUNT: String = "account"
}
