package app.registry

import android.accounts.Account
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.consent.util.IntentActions
import app.helpers.AppHelpers
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome

/**
 * Loader callbacks of the registry feed screen; kind selects the role. Kind 0 loads what the feed
 * needs for the account (target, registry summary, feed state and URL) under loader id 0, hands
 * it to the adapter and then loads the feed at that URL. Kind 1 is created for the screen's
 * registry loader, which the screen does not start.
 */
class AccountListener(private val kind: Int, private val fragment: RegistryFeedFragment) :
    LoaderManager.LoaderCallbacks<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        if (kind != 0 || id != 0) {
            throw IllegalArgumentException("Unsupported loader id=$id")
        }
        val account = AppHelpers.getParcelableCompat(args!!, IntentActions.EXTRA_ACCOUNT, Account::class.java)
        return RegistryBuilderFeedLoader(fragment.requireContext(), account)
    }

    /**
     * A failure destroys the loader and offers a retry (snackbar action 0 reloads the account
     * data); results that arrive after the fragment lost its host are dropped.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val outcome = data as Outcome<*>
        val fragment = fragment
        if (fragment.host == null) {
            return
        }
        val response = outcome.value as FeedResponse?
        if (outcome.exception != null || response == null) {
            NavigationUtils.destroyLoader(fragment.obtainLoaderManager(), loader.id)
            RegistryFeedFragment.showSnackbar(fragment, 0, outcome.message ?: "")
            return
        }
        val adapter = fragment.adapter
        adapter.target = response.source
        adapter.profile = response.summary
        adapter.config = response.moduleConfig
        adapter.currentSectionId = response.mode
        adapter.rebuildItems()
        fragment.loadFeed(response.url)
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}
}
