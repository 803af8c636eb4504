/*
 * Serves two loader roles on an offers fragment, picked by kind: kind 0 loads the offers under
 * loader id 0, any other kind submits one offer under loader id 1. Results arrive as an Outcome.
 * On finish, the fragment's loading or submitting flag is cleared and the loading state refreshed.
 * Then either an error snackbar with an action built from the fragment is shown, or the fragment's
 * offers data is updated.
 */
package app.offers

import android.accounts.Account
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.helpers.getParcelableCompat
import app.dialog2.ConditionSupplier
import app.forms2.Leadgen
import app.forms2.OfferSnapshot
import app.forms2.Offers
import app.forms2.UserData
import app.feed.ui.StatusViews
import constants.Extras
import com.zennezo.ui.LoaderUtils
import com.zennezo.utils.Outcome

class OffersLoaderCallbacks(private val fragment: OffersFragment, private val kind: Int) : LoaderManager.LoaderCallbacks<Any?> {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        return when (kind) {
            0 -> when (id) {
                0 -> {
                    val context = fragment.requireContext()
                    // The account is read without a null check here, so OffersLoader may receive
                    // null, while the submit branch requires it.
                    val account = args!!.getParcelableCompat(Extras.ACCOUNT, Account::class.java)
                    OffersLoader(context, account)
                }
                else -> throw IllegalArgumentException("No loader for id=$id")
            }
            else -> when (id) {
                1 -> {
                    val context = fragment.requireContext()
                    val account = args!!.getParcelableCompat(Extras.ACCOUNT, Account::class.java)!!
                    // A missing birth date reads as Long.MIN_VALUE instead of failing.
                    val babyBirthDate = args.getLong(Extras.BIRTH_DATE, Long.MIN_VALUE)
                    val isTTC = args.getBoolean("OffersFragment.IS_TTC")
                    // Each parcelable read here is required; a missing one throws
                    // NullPointerException before the task is built.
                    val offer = args.getParcelableCompat("OffersFragment.OFFER", Leadgen::class.java)!!
                    val offerSnapshot = args.getParcelableCompat("OffersFragment.OFFER_SNAPSHOT", OfferSnapshot::class.java)!!
                    val userData = args.getParcelableCompat("OffersFragment.USER_DATA", UserData::class.java)!!
                    OfferSubmitTask(context, account, babyBirthDate, isTTC, offer, offerSnapshot, userData)
                }
                else -> throw IllegalArgumentException("No loader for id=$id")
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (kind) {
            0 -> {
                val outcome = data as Outcome<*>
                if (fragment.isLoading) {
                    fragment.isLoading = false
                    fragment.updateLoadingState()
                }
                // On failure only the offers loader is destroyed; on success it is kept and the
                // offers, possibly null, are handed to the fragment.
                if (outcome.exception != null) {
                    LoaderUtils.destroyLoader(fragment.getOffersLoaderManager(), loader.id)
                    OffersFragment.showErrorSnackbar(fragment, outcome, OffersFragmentAction(fragment, 2))
                    return
                }
                fragment.setOffersData(outcome.value as Offers?)
                return
            }
            else -> {
                val outcome2 = data as Outcome<*>
                if (fragment.isSubmitting) {
                    fragment.isSubmitting = false
                    fragment.updateLoadingState()
                }
                // The offer is read from the task before the loader is destroyed, and the submit
                // loader is destroyed on success and failure alike.
                val offer = (loader as OfferSubmitTask).offer
                LoaderUtils.destroyLoader(fragment.getOffersLoaderManager(), loader.id)
                if (outcome2.exception != null) {
                    OffersFragment.showErrorSnackbar(fragment, outcome2, ConditionSupplier(2, fragment, offer))
                    return
                }
                val offerSnapshot = loader.offerSnapshot
                // The submitted id is added before the cached offers are passed back to
                // setOffersData, so that call already sees it.
                fragment.viewModel.submittedOfferIds.add(offerSnapshot.offerId)
                fragment.updateNames(offerSnapshot.firstName, offerSnapshot.lastName)
                fragment.setOffersData(fragment.viewModel.offers)
                val view = fragment.view
                // No confirmation snackbar is shown when the fragment has no view.
                if (view != null) {
                    StatusViews.createSnackbar(view, view.context.getText(2132018815), 0, 2).show()
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
    }
}
