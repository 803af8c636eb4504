/*
 * Fetches place details for a chosen address prediction and writes the returned address into one
 * of two capture screens. `bindAndLoad` stores the request's models and prediction, then starts
 * the base loader. It asks for a restart only when a cached `PlaceDetailsLoader` holds a different
 * prediction. `showResult` takes a field index and a `PlaceAddress`, fills the host's postal, city
 * and state fields according to `mode`, and shows any attribution text in a snackbar. `mode` and
 * `host` are set together by the four-argument constructors, and `showResult` casts `host` to the
 * type that matches `mode`.
 */
package com.zennezo.ui.fragment

import android.content.Context
import androidx.loader.app.LoaderManager
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.zennezo.ui.CustomSnackbar
import com.zennezo.utils.BaseLoaderHelper
import com.zennezo.utils.StateCodes
import app.consent2.CommonUtils
import app.suggest.MediaSource2
import app.offers.AddressCaptureDialogFragment
import app.offers.EditTextUtils
import app.address2.AddressPrediction
import app.address2.PlaceAddress
import app.address2.PlaceDetailsLoader
import app.address.StateOfResidenceHelper
import app.feed.ui.StatusViews

class FormResultHandler : BaseLoaderHelper {

    /**
     * Base constructor: `mode` stays 0 and `host` stays null, so `showResult` needs a host set
     * later before it gets a non-null address.
     */
    constructor(context: Context, loaderManager: LoaderManager, loaderId: Int) : super(context, loaderManager, loaderId)

    constructor(
        context: Context,
        loaderManager: LoaderManager,
        loaderId: Int,
        dialogFragment: AddressCaptureDialogFragment
    ) : this(context, loaderManager, loaderId) {
        // Mode 1 sends `showResult` to its second branch, which casts `host` to
        // `AddressCaptureDialogFragment`.
        mode = 1
        host = dialogFragment
    }

    constructor(
        captureFragment: PostalAddressCaptureFragment,
        context: Context,
        loaderManager: LoaderManager,
        loaderId: Int
    ) : this(context, loaderManager, loaderId) {
        // Mode 0 sends `showResult` to its first branch, which casts `host` to
        // `PostalAddressCaptureFragment`.
        mode = 0
        host = captureFragment
    }

    /**
     * 0 selects the postal-capture branch of `showResult`; any other value selects the dialog
     * branch.
     */
    var mode = 0
    var host: Fragment? = null
    var inputModel: CommonUtils? = null
    var displayModel: MediaSource2? = null
    var loaderArgs: AddressPrediction? = null
    /**
     * Built once per instance, so `onCreateLoaderCallback` hands back the same object on every
     * call.
     */
    val loaderCallback = LoaderCallbacksAdapter(this, 13)

    /**
     * The three fields are assigned before `load` runs, so they already hold this request's values
     * when loading starts.
     */
    fun bindAndLoad(inputModel: CommonUtils?, displayModel: MediaSource2, loaderArgs: AddressPrediction) {
        this.inputModel = inputModel
        this.displayModel = displayModel
        this.loaderArgs = loaderArgs
        val loaderId = getLoaderId()
        // Null when no loader with this id exists. With a cached loader for prediction A and a new
        // prediction B, the restart flag is true; with no loader, or the same prediction, it is
        // false.
        val cachedLoader = getLoaderManager().getLoader<Any>(loaderId) as PlaceDetailsLoader?
        // Restart only when a loader exists for a different prediction
        load(null, cachedLoader != null && loaderArgs != cachedLoader.prediction)
    }

    /**
     * A null address changes nothing in either mode. Field index 0 fills postal code, city and
     * state; 1 fills only the state; any other index fills no field but still shows the
     * attribution snackbar.
     */
    fun showResult(fieldIndex: Int, address: PlaceAddress?) {
        val attribution: String?

        when (mode) {
            0 -> {
                if (address != null) {
                    val captureFragment = host as PostalAddressCaptureFragment

                    // Field 0 fills postal code and city; fields 0 and 1 fill the state
                    when (fieldIndex) {
                        0 -> {
                            val postalCode = address.postalCode
                            // When the district layout is visible, the postal code goes into the
                            // district input instead of the postal input.
                            if (captureFragment.districtLayout!!.visibility == View.VISIBLE) {
                                PostalAddressCaptureFragment.setTextIfPresent(captureFragment.districtInput, postalCode)
                            } else {
                                PostalAddressCaptureFragment.setTextIfPresent(captureFragment.postalInput, postalCode)
                            }
                            PostalAddressCaptureFragment.setTextIfPresent(captureFragment.cityInput, address.locality)
                        }
                    }

                    if (fieldIndex == 0 || fieldIndex == 1) {
                        // A visible region layout gets the short state code only when
                        // `StateCodes.isValid` accepts it, else null, and the sync helper is told
                        // afterwards if one exists. Otherwise the full `adminArea` text goes into
                        // the state input.
                        if (captureFragment.regionLayout!!.visibility == View.VISIBLE) {
                            val adminArea = address.adminAreaShortName
                            val aboveBarText = if (StateCodes.isValid(adminArea)) adminArea else null
                            StateOfResidenceHelper.setStateOfResidence(
                                captureFragment.regionLayout,
                                aboveBarText
                            )
                            captureFragment.addressSyncHelper?.onDismissed()
                        } else {
                            PostalAddressCaptureFragment.setTextIfPresent(captureFragment.stateInput, address.adminArea)
                        }
                    }
                    val attributions = address.attributions
                    // Entries are joined with a newline only between them: texts "A" and "B" give
                    // "A\nB", and a single "A" gives "A".
                    if (attributions.isNullOrEmpty()) {
                        attribution = null
                    } else {
                        val sb = StringBuilder()
                        var first = true

                        for (e in attributions) {
                            if (!first) {
                                sb.append("\n")
                            }

                            sb.append(e.text)
                            first = false
                        }

                        attribution = sb.toString()
                    }

                    // An empty joined result, such as one entry with empty text, shows no
                    // snackbar.
                    if (!attribution.isNullOrEmpty()) {
                        val view = captureFragment.requireView()
                        val duration = captureFragment.initialLoaderId
                        val snackbar = CustomSnackbar.make(view, 2131624836, duration)
                        // The bottom-margin flag is true only when the duration is
                        // `Snackbar.LENGTH_INDEFINITE`.
                        val bottomMarginAdded = duration == Snackbar.LENGTH_INDEFINITE
                        StatusViews.bindSpannedMessage(snackbar, bottomMarginAdded, attribution, captureFragment.stateCallbacks)
                        snackbar.show()
                    }
                }
            }

            else -> {
                if (address != null) {
                    val captureFragment = host as AddressCaptureDialogFragment
                    // Unwrapped whenever the address is non-null, even for field indexes that
                    // never read it.
                    val countyLayout = captureFragment.countyLayout!!

                    // Field 0 fills postal code and city; fields 0 and 1 fill the state
                    when (fieldIndex) {
                        0 -> {
                            val postalCode = address.postalCode
                            // A visible zip-code layout takes the postal code; otherwise the
                            // postal-code layout does.
                            if (captureFragment.zipCodeLayout!!.visibility == View.VISIBLE) {
                                EditTextUtils.setTextIfNotEmpty(captureFragment.zipCodeLayout!!.editText, postalCode)
                            } else {
                                EditTextUtils.setTextIfNotEmpty(captureFragment.postalCodeLayout!!.editText, postalCode)
                            }
                            EditTextUtils.setTextIfNotEmpty(captureFragment.cityLayout!!.editText, address.locality)
                        }
                    }

                    if (fieldIndex == 0 || fieldIndex == 1) {
                        if (countyLayout.visibility == View.VISIBLE) {
                            val adminArea = address.adminAreaShortName
                            val aboveBarText =
                                if (adminArea.isNullOrEmpty() || !StateCodes.isValid(adminArea)) {
                                    null
                                } else {
                                    adminArea
                                }
                            StateOfResidenceHelper.setStateOfResidence(countyLayout, aboveBarText)
                        } else {
                            // With the county layout hidden, the full `adminArea` text goes into
                            // the state field.
                            EditTextUtils.setTextIfNotEmpty(captureFragment.stateLayout!!.editText, address.adminArea)
                        }
                    }

                    val attributions = address.attributions
                    if (attributions.isNullOrEmpty()) {
                        attribution = null
                    } else {
                        val sb = StringBuilder()
                        var first = true

                        for (e in attributions) {
                            if (!first) {
                                sb.append("\n")
                            }

                            sb.append(e.text)
                            first = false
                        }
                        attribution = sb.toString()
                    }

                    // Same snackbar rule as the postal branch, but the duration comes from
                    // `snackbarDuration` and the action handler is passed in.
                    if (!attribution.isNullOrEmpty()) {
                        val view = captureFragment.requireView()
                        val duration = captureFragment.snackbarDuration
                        val snackbar = CustomSnackbar.make(view, 2131624836, duration)
                        StatusViews.bindSpannedMessage(
                            snackbar,
                            duration == Snackbar.LENGTH_INDEFINITE,
                            attribution,
                            captureFragment.actionHandler
                        )
                        snackbar.show()
                    }
                }
            }
        }
    }

    /**
     * Returns the instance built at construction, never a new one.
     */
    override fun onCreateLoaderCallback(): LoaderManager.LoaderCallbacks<*> {
        return this.loaderCallback
    }
}
