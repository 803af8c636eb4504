/*
 * Handles the signup form's clicks, with one listener class serving several buttons and the type
 * given at construction fixing what a click does. The submit branch may record a consent tracking
 * event, then hides the keyboard and calls submitForm. The two date branches build a
 * MaterialDatePicker, bound its range through CalendarConstraintsHelper.applyDateRange, and show
 * it under one shared tag. The calculator branch builds an intent and hands it to
 * handleActivityResult, and the last branch calls the form helper's onDismissed. Everything each
 * branch reads comes from the SignupFragment held since construction.
 */
package com.zennezo.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.android.material.datepicker.MaterialDatePicker
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.R
import com.zennezo.ui.CalculatorActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.DueDateUtils
import app.helpers.ConfigHelpers
import java.util.Calendar

/**
 * `kind` selects the action: 0 submits, 1 and 2 open date pickers, 3 opens the calculator, and any
 * other value (4, the consent error's retry) loads the consents again.
 */
class FormClickHandler(target: SignupFragment, type: Int) : View.OnClickListener {
    /**
     * Set once in init and read on every click, so a given instance always performs the same
     * action.
     */
    val kind: Int
    val target: SignupFragment
    init {
        this.kind = type
        this.target = target
    }

    override fun onClick(view: View) {
        val target = target
        when (kind) {
            0 -> {
                // The form's continue (or accept-all) button. While consents are shown, the
                // choice is tracked: accept-all, or proceed with the selected ones.
                if (target.consentPresenter?.config != null) {
                    val tracking = target.tracker
                    // Two buttons share this listener, and view.id tells them apart: only the
                    // accept-all button's id tracks the accept-all event, and any other view
                    // counts as proceed with selected.
                    if (view.id == R.id.optaccept_all_btn) {
                        tracking.dispatchEvent(
                            null, "Consent_accept_all",
                            tracking.buildScreenParams("Initial_registration", "Additional_info")
                        )
                    } else {
                        tracking.dispatchEvent(
                            null, "Consent_proceed_with_selected",
                            tracking.buildScreenParams("Initial_registration", "Additional_info")
                        )
                    }
                }
                // The keyboard is hidden through the clicked view before submitForm runs.
                CommonUtils.hideSoftKeyboard(view)
                target.submitForm()
                return
            }
            1 -> {
                val fm = target.childFragmentManager
                // The tag check stops a repeated tap from stacking a second picker, and both date
                // branches use the same "I9.d" tag, so only one of their pickers can be open at a
                // time.
                if (fm.findFragmentByTag("I9.d") == null) {
                    // The !! throws NullPointerException if userDataManager is unset, and a stored
                    // Long.MIN_VALUE means no birthday, so this picker then opens on the current
                    // time.
                    var selection = target.userDataManager!!.userData.primaryItem.birthday
                    if (selection == Long.MIN_VALUE) {
                        selection = System.currentTimeMillis()
                    }
                    val calendar = Calendar.getInstance()
                    // now is read from a fresh Calendar, so it holds the current time and becomes
                    // the range's end.
                    val now = calendar.timeInMillis
                    calendar.timeInMillis = selection
                    // The current time is never Long.MIN_VALUE, so end is now: the range starts at
                    // the Long.MIN_VALUE marker and ends today.
                    val end = if (now != Long.MIN_VALUE) now else Long.MIN_VALUE
                    val builder = MaterialDatePicker.Builder.datePicker()
                    if (!TextUtils.isEmpty(null)) {
                        builder.setTitleText(null)
                    }
                    // The same converter feeds both applyDateRange and the selection conversion
                    // below.
                    val converter = f_2(7)
                    CalendarConstraintsHelper.applyDateRange(builder, converter, Long.MIN_VALUE, end)
                    // After the fallback above, selection is never Long.MIN_VALUE here, so this
                    // branch always presets a date.
                    if (selection != Long.MIN_VALUE) {
                        builder.setSelection(converter.W0(selection))
                    }
                    val picker = builder.build()
                    ConfigHelpers.attachPositiveClickListener(picker)
                    picker.show(fm, "I9.d")
                }
            }
            2 -> {
                val fm = target.childFragmentManager
                if (fm.findFragmentByTag("I9.d") == null) {
                    // The range starts from getDateRangeMillis(0, 273) and ends 273 days from now, which
                    // is 39 weeks. With no stored date, no selection is preset.
                    val prenatal = DueDateUtils.getDateRangeMillis(0, 273)[0]
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DAY_OF_YEAR, 273)
                    // DAY_OF_YEAR addition rolls over into the next year, so a day 200 days before
                    // year end gives a maximum 73 days into the following year.
                    val constraintMax = calendar.timeInMillis

                    val selection = target.userDataManager!!.userData.primaryItem.birthday
                    val start = if (prenatal != Long.MIN_VALUE) prenatal else Long.MIN_VALUE
                    // end falls back to Long.MIN_VALUE when constraintMax is the marker or lies
                    // before a real start, so applyDateRange never receives a start later than its
                    // end.
                    val end = if (constraintMax != Long.MIN_VALUE &&
                        (prenatal == Long.MIN_VALUE || prenatal <= constraintMax)) constraintMax else Long.MIN_VALUE
                    val builder = MaterialDatePicker.Builder.datePicker()
                    if (!TextUtils.isEmpty(null)) {
                        builder.setTitleText(null)
                    }
                    val converter = f_2(7)
                    CalendarConstraintsHelper.applyDateRange(builder, converter, start, end)
                    if (selection != Long.MIN_VALUE) {
                        builder.setSelection(converter.W0(selection))
                    }
                    val picker = builder.build()
                    ConfigHelpers.attachPositiveClickListener(picker)
                    picker.show(fm, "I9.d")
                }
            }
            3 -> {
                val intent = Intent(target.requireContext(), CalculatorActivity::class.java)
                // The calculator is handed this screen's tactic.
                CalculatorActivity.setupIntent(intent, "Initial_registration", "registration",
                    target.getTrackingInfo()?.tactic, false)
                // The intent is not started here; handleActivityResult receives it together with
                // 1.
                target.handleActivityResult(1, intent)
            }
            else -> {
                // The retry action of the consent error message: the consents are loaded again.
                target.formHelper?.onDismissed()
            }
        }


    }

}
