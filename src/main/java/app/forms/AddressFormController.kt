package app.forms

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import app.address.StateOfResidenceHelper
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers

/**
 * Cross-checks a US ZIP code against the picked state (signup, postal address capture, the offers
 * address dialog). The states a ZIP belongs to come from the server (ZipToStateCommand through
 * [loaderFactory]); until they are known [isZipCodeValid] starts the lookup and answers false.
 * The screen hears about it through [listener]: onCheckedChanged(true/false) while the lookup
 * runs (the screens disable their form), onValuesSelected(zip, states) when a lookup finishes
 * after a submit (the screens submit again), onMessage(text) when the lookup fails.
 * A state that is not one of the ZIP's states shows [errorMessageResId] on the ZIP field.
 */
class AddressFormController(private val listener: ValidationListener) {

    @JvmField var context: Context? = null
    @JvmField var loaderFactory: ConsentLoaderFactory? = null
    @StringRes @JvmField var errorMessageResId: Int = R.string.error_invalid_address_format

    /** Holds the ZIP/state rule; refreshAll() clears its error. Set by [bindLayouts]. */
    @JvmField var validator: MiscHelpers? = null

    var zipLayout: TextInputLayout? = null
        private set
    var stateLayout: TextInputLayout? = null
        private set

    /** The ZIP the [states] belong to. */
    var checkedZip: String? = null
        private set
    var states: Array<String>? = null
        private set

    fun bindLayouts(zipLayout: TextInputLayout?, stateLayout: TextInputLayout?) {
        this.zipLayout = zipLayout
        this.stateLayout = stateLayout
        val ctx = context ?: zipLayout?.context ?: return
        val v = MiscHelpers(ctx, 1)
        if (zipLayout != null && zipLayout.editText != null) {
            v.addItem(FieldValidator(zipLayout, true, true, ZipMatchesStateRule()))
        }
        validator = v
    }

    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        checkedZip = savedInstanceState.getString(KEY_ZIP)
        states = savedInstanceState.getStringArray(KEY_STATES)
        loaderFactory?.submitted = savedInstanceState.getBoolean(KEY_SUBMITTED)
        loaderFactory?.reconnect(savedInstanceState.getString(KEY_PENDING_ZIP))
    }

    fun saveState(outState: Bundle) {
        outState.putString(KEY_ZIP, checkedZip)
        outState.putStringArray(KEY_STATES, states)
        outState.putBoolean(KEY_SUBMITTED, loaderFactory?.submitted == true)
        outState.putString(KEY_PENDING_ZIP, loaderFactory?.pendingZip)
    }

    /**
     * True when the states of [zipCode] are known and it has at least one. Otherwise starts the
     * lookup (the screen is told through onCheckedChanged) and answers false; an unknown ZIP
     * (no states) shows the error on the ZIP field.
     */
    fun isZipCodeValid(zipCode: String): Boolean {
        val known = states
        if (known == null || zipCode != checkedZip) {
            loaderFactory?.load(zipCode)
            return false
        }
        if (known.isEmpty()) {
            zipLayout?.error = zipLayout?.context?.getString(R.string.error_invalid_zip_code)
            return false
        }
        return true
    }

    /** True when [state] (a two-letter code) is one of the checked ZIP's states; else shows the error. */
    fun isStateValid(state: String): Boolean {
        val known = states ?: return false
        if (known.any { it.equals(state, ignoreCase = true) }) return true
        validator?.validateViews(true)
        return false
    }

    internal fun onLoadingChanged(loading: Boolean) {
        listener.onCheckedChanged(loading)
    }

    internal fun onStatesLoaded(zipCode: String, loaded: Array<String>, submitted: Boolean) {
        checkedZip = zipCode
        states = loaded
        if (submitted) {
            listener.onValuesSelected(zipCode, loaded)
        }
    }

    internal fun onLookupFailed(message: String?) {
        val text = message?.takeIf { it.isNotEmpty() }
            ?: context?.getString(R.string.error_invalid_zip_code)
            ?: return
        listener.onMessage(text)
    }

    /** The ZIP field's rule: fails while the picked state is not one of the typed ZIP's states. */
    private inner class ZipMatchesStateRule : ValidationRule(errorMessageResId, null) {
        override fun matches2(inputErrorDisplay: InputErrorDisplay): Boolean {
            val zip = CommonUtils.getTrimmedInput(zipLayout ?: return true)
            val known = states
            if (known == null || zip != checkedZip) return true
            val state = StateOfResidenceHelper.getStateName(stateLayout ?: return true) ?: return true
            return known.any { it.equals(state, ignoreCase = true) }
        }
    }

    private companion object {
        const val KEY_ZIP = "AddressFormController.ZIP"
        const val KEY_STATES = "AddressFormController.STATES"
        const val KEY_SUBMITTED = "AddressFormController.SUBMITTED"
        const val KEY_PENDING_ZIP = "AddressFormController.PENDING_ZIP"
    }
}
