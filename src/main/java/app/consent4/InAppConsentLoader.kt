package app.consent4

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import app.consent.util.IntentActions
import app.consent3.ConsentCallbacks2
import app.consent3.ScreenCallbacks
import app.stories.InstallerLoaderCallbacks
import java.util.Locale

class InAppConsentLoader(private val loaderId: Int) : ScreenCallbacks {
    @JvmField var listener: ConsentCallbacks2? = null
    // Plain fields: the screens (Java and Kotlin) set the account and both states directly
    // before onDismissed loads the consents.
    @JvmField var account: Account? = null
    var context: Context? = null
    var loaderManager: LoaderManager? = null

    var loaderIdToken = -1
    private var country: String = Locale.US.country
    @JvmField var stateOfResidence: String? = null
    @JvmField var mailingState: String? = null
    private val loaderCallbacks = InstallerLoaderCallbacks(this, 4)

    fun init(context: Context, lm: LoaderManager, id: Int) {
        this.context = context
        this.loaderManager = lm
        this.loaderIdToken = id
    }

    override fun onDismissed() {
        // Throws IllegalStateException until init has supplied a LoaderManager.
        val lm = checkNotNull(loaderManager) { "Call #loader(LoaderManager, int) method first" }

        val l = lm.getLoader<Any>(loaderIdToken) as GetConsentLoader?
        // Restart only when an existing loader was created with other parameters
        val reloadConsents = l != null
                && !(l.account == account
                && l.configType == this.loaderId
                && l.country == country
                && l.stateOfResidence == stateOfResidence
                && l.mailingState == mailingState)
        // Carries the same five values the comparison above checks.
        val args = loaderArgs()
        listener?.onBannerVisibilityChanged(true)
        // restartLoader drops the existing loader and creates one from these args. initLoader
        // reuses an existing loader with this id and ignores new args, so it only starts fresh
        // when none exists.
        if (reloadConsents) {
            lm.restartLoader(loaderIdToken, args, loaderCallbacks)
        } else {
            lm.initLoader(loaderIdToken, args, loaderCallbacks)
        }
    }

    /**
     * The retry of the screens' consent error snackbar: loads the consents again with the current
     * values, dropping the loader that failed (onDismissed would hand its result back unchanged).
     */
    fun reload() {
        val lm = checkNotNull(loaderManager) { "Call #loader(LoaderManager, int) method first" }
        listener?.onBannerVisibilityChanged(true)
        lm.restartLoader(loaderIdToken, loaderArgs(), loaderCallbacks)
    }

    private fun loaderArgs(): Bundle = Bundle(5).apply {
        putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        putInt("InAppConsentProvider.TYPE", loaderId)
        putString("InAppConsentProvider.COUNTRY", country)
        putString("InAppConsentProvider.STATE_OF_RESIDENCE", stateOfResidence)
        putString("InAppConsentProvider.MAILING_STATE", mailingState)
    }

    override fun onLinkOpened(stateOfResidence: String?) {
        this.stateOfResidence = stateOfResidence
    }

    override fun onVendorSelected(country: String) {
        this.country = country
    }

    override fun onPurposeSelected(state: String?) {
        mailingState = state
    }
}
