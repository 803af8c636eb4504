/*
 * Wires a country picker inside a TextInputLayout by building a sorted list of ISO countries with
 * a blank first entry, attaching it as the dropdown adapter, and registering validation and text
 * watchers. setCountryCode maps a code to its display name and reports the resolved or device
 * country to the consent holder's callbacks. updateCountryState then clears the state of residence
 * for non-US countries and refreshes visibility on the hard-stop consent screen, but only once
 * fragment has been assigned.
 */
package app.address

import app.country.CountryItemClickListener
import app.adapter2.IndexedSpinnerAdapter
import app.consent3.ScreenCallbacks
import app.forms.AddressFieldState
import app.forms.ErrorClearingWatcher
import app.forms.FieldValidator
import app.forms.WeakTextWatcher
import app.notification.VisibilityPredicate
import app.validation.ConditionalRule
import android.view.View
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.R
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.ui.fragment.ConsentSupplier
import com.zennezo.ui.fragment.FragmentCallbacks
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.LabeledValue
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.SortOrderComparator
import java.util.Locale

class CountryDropdownHolder(
    itemView: TextInputLayout,
    validator: MiscHelpers,
    consentProvider: ConsentSupplier
) {
    val consentProvider: ConsentSupplier
    val layout: TextInputLayout
    val dropdown: AutoCompleteTextView
    val adapter: IndexedSpinnerAdapter

    /**
     * Null or empty input clears the text and leaves countryCode as given. A code not found in the
     * adapter, such as "XX", also clears the text and sets countryCode to null. A found code such
     * as " US " is trimmed and replaced by the matching item's own label and value.
     */
    fun setCountryCode(v: String?) {
        var countryCode: String? = v
        var countryName: String? = null
        if (!v.isNullOrEmpty()) {
            val sgAdapter = adapter
            val trimmed = v.trim()
            val index = if (trimmed.isNotEmpty()) sgAdapter.indexByKey[trimmed] else null
            val pair = if (index != null) {
                val item = sgAdapter.searchItems[index]
                arrayOf<String?>(
                    item.label,
                    item.value as String?
                )
            } else null
            if (pair != null) {
                countryName = pair[0]
                countryCode = pair[1]
            } else {
                countryCode = null
            }
        }
        // Passing false sets the text without running the adapter's filter.
        dropdown.setText(countryName, false)
        val consentProvider1 = consentProvider
        val screenCallbacks1 = consentProvider1.holder
        // Fall back to the device country when no code was resolved
        val code = if (!countryCode.isNullOrEmpty()) {
            countryCode
        } else {
            CommonUtils.getCountryCode(dropdown.context)
        }
        // The callback gets the device country when no code resolved, but updateCountryState still
        // receives the unresolved value, so a null code never clears the state of residence.
        screenCallbacks1.onVendorSelected(code!!)
        updateCountryState(dropdown, countryCode, screenCallbacks1)
    }

    fun updateCountryState(
        view: View,
        userCountryCode: String?,
        provider: ScreenCallbacks
    ) {
        // Nothing happens while fragment is null or the view is hidden; fragment.target must be a
        // HardStopConsentActivity or the cast throws.
        fragment?.let { fragment ->
            if (view.visibility == View.VISIBLE) {
                val stateOfResidenceView =
                    (fragment.target as HardStopConsentActivity).stateLayout
                if (stateOfResidenceView != null) {
                    // The comparison ignores case, so "us" keeps the state while "DE" clears it.
                    if (!userCountryCode.isNullOrEmpty() &&
                        !userCountryCode.equals("US", true)
                    ) {
                        StateOfResidenceHelper.setStateOfResidence(stateOfResidenceView, null)
                    }
                }
                (fragment.target as HardStopConsentActivity).updateVisibility()
            }
        }
    }

    var fragment: FragmentCallbacks? = null

    init {
        this.consentProvider = consentProvider
        layout = itemView.findViewById<View>(R.id.country_layout) as TextInputLayout
        dropdown = layout.editText as AutoCompleteTextView

        // Countries
        val isoCountries = Locale.getISOCountries()
        // One extra slot is reserved for the blank entry added after sorting.
        val countries = ArrayList<LabeledValue>(isoCountries.size + 1)
        for (isoCountry in isoCountries) {
            val s = Locale("", isoCountry).displayCountry
            countries.add(LabeledValue(isoCountry, s))
        }
        if (countries.size > 1) {
            countries.sortWith(SortOrderComparator(1))
        }
        // Inserting after the sort keeps the blank entry at position 0 whatever the comparator
        // does.
        countries.add(0, LabeledValue(null, ""))
        adapter = IndexedSpinnerAdapter(itemView.context, countries)
        val listener = ActionClickListener(ActionClickListener.MODE_COUNTRY_NAME)

        // Storing the holder under this key lets code that holds only the layout retrieve it with
        // getTag.
        layout.setTag(countryTagKey, this)
        layout.setOnClickListener(listener)
        validator.addItem(
            FieldValidator(
                layout, true, true,
                ConditionalRule(
                    VisibilityPredicate(layout, 1),
                    AddressFieldState(R.string.non_empty_country_error, null, true)
                )
            )
        )
        dropdown.setAdapter(adapter)
        dropdown.setOnClickListener(listener)
        dropdown.addTextChangedListener(
            ErrorClearingWatcher(
                layout,
                true,
                true
            )
        )
        dropdown.addTextChangedListener(WeakTextWatcher(this))
        dropdown.setOnItemClickListener(CountryItemClickListener(this, 1))
    }

    companion object {
        @JvmField
        val countryCodeTag: String = CountryDropdownHolder::class.java.name + ".COUNTRY_CODE"

        const val countryTagKey: Int = 2131624503
    }
}
