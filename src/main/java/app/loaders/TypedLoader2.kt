/*
 * Runs one of four account-related commands through CommandLoader, chosen by a mode fixed at
 * construction. Mode 0 lists newsletters, 1 fetches the user status, 2 logs out, and 3 or any
 * other value fetches the status together with age-group profile items. createCommand and
 * parseSuccess switch on the same mode, so each parser reads the bundle of the command built for
 * that mode. Only mode 3 turns on localized errors and holds the AccountUtil lock for the whole
 * background load.
 */
package app.loaders

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import app.account.AccountHelper
import app.account.AccountUtil
import app.account.LogoutCommand
import app.adapter2.LabelKey
import app.adapter2.ProfileSettingItem
import android.util.Pair as ContributorKey
import app.community.DefaultUserStatusCommand
import app.community.JobSchedulingCommand
import app.community.NewsletterListRequest
import app.community.ResponseParsers
import app.community.UserStatusCommand
import app.feed.model.Report
import app.feeding.tasks.UserProfileLoader
import com.zennezo.R
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import java.util.ArrayList
import java.util.Collections

/**
 * A [CommandLoader] that loads newsletters, the user status or logs out, depending on its mode.
 *
 */
internal class TypedLoader2 : CommandLoader {
    private val mode: Int
    private val account: Account?

    /**
     * Constructor.
     *
     * @param context a context that is used to execute background load.
     * @param account an account.
     * @param mode    fetching mode.
     */
    constructor(context: Context, account: Account?, mode: Int) : super(context) {
        this.account = account
        this.mode = mode
        if (mode == 3) {
            localizedErrors = true
        }
    }

    public override fun createCommand(context: Context): JobSchedulingCommand {
        when (this.mode) {
            DEFAULT_MODE -> {
                val info = NewsletterListRequest(this.account)
                return info
            }

            1 -> {
                val info = UserStatusCommand(this.account)
                return info
            }

            2 -> {
                // Logout needs an account; the !! throws when mode 2 is used with a null account.
                val info = LogoutCommand(this.account!!)
                return info
            }

            else -> {
                // Use UserStatusCommand only if the account has an auth token.
                val account = this.account
                // With no account or no auth token, DefaultUserStatusCommand is used, so a status
                // request is still built when nobody is logged in.
                if (account != null &&
                    AccountUtil
                        .getAccountInfo(context, account)
                        .hasAuthToken()
                ) {
                    return UserStatusCommand(account, 0)
                }
                return DefaultUserStatusCommand()
            }
        }
    }

    public override fun parseSuccess(response: Bundle): Outcome<*> {
        val context = this.getContext()
        val mode: Int = this.mode
        val account: Account? = this.account
        when (mode) {
            DEFAULT_MODE -> {
                // A missing item list becomes empty, which gives a newsletter section with no
                // entries rather than a failure.
                val reports = CommonUtils.getParcelableArrayListCompat(
                    response,
                    NewsletterListRequest.EXTRA_ITEMS,
                    Report::class.java
                ).orEmpty()
                // Transform into feed items.
                val reportList = ArrayList<ProfileSettingItem>(reports.size)
                for (report in reports) {
                    reportList.add(ProfileSettingItem(report))
                }
                val title = context.getResources().getString(R.string.profile_title_newsletters)
                // All reports go into one labelled section with key 1, so the outcome is always a
                // one-item list.
                val newsletter = LabelKey(1, title)
                newsletter.extras = reportList
                return Outcome(
                    Collections
                        .singletonList(newsletter)
                )
            }

            1 -> {
                val status = ResponseParsers.getParcelFromBundle(response)
                return Outcome(status)
            }

            // Logout returns the account it was built with; the response bundle is not read.
            2 -> return Outcome(account)
            else -> {
                val status = ResponseParsers.getParcelFromBundle(response)
                val manager = AccountHelper.getInstance(context)
                var localAccount: Account? = account
                // If the account manager no longer knows the given account, the saved account is
                // used for the age-group items; a null account stays null.
                if (account != null &&
                    !AccountUtil.hasAccount(manager, account)
                ) {
                    // Fall back to the saved account.
                    localAccount = manager.loadSavedAccount()
                }

                val items = UserProfileLoader.buildAgeGroupInfo(context, localAccount)
                // Pairs the age-group items (first) with the parsed status (second).
                val data = ContributorKey(items, status)
                return Outcome(data)
            }
        }
    }

    /**
     * Only mode 3 runs under the lock, and unlock sits in finally so the lock is released even if
     * the load throws; other values that reach the else branch of createCommand run unlocked.
     */
    public override fun onLoadInBackground(): Outcome<*>? =
        if (this.mode == 3) {
            try {
                AccountUtil.lock()
                super.onLoadInBackground() as Outcome<*>?
            } finally {
                AccountUtil.unlock()
            }
        } else {
            super.onLoadInBackground() as Outcome<*>?
        }

    companion object {
        /**
         * Default mode.
         */
        const val DEFAULT_MODE: Int = 0
    }
}
