/*
 * Shows and edits one child's profile (name, gender, birth date and two numeric options) and
 * offers removing the child and deleting the account. onViewCreated binds the views and fills
 * three spinners, each ending in a placeholder item. It then creates a ChildSettingsCallback and
 * calls bindChildData, which copies the current Child into the views and drops a placeholder once
 * its field holds a real value. Each edit (name dialog result, spinner pick, date pick or remove
 * confirmation) builds an edited copy of the Child and passes it, with the original and the
 * account, to updateProfile under a fixed action number from 0 to 5. The name and calendar taps,
 * spinner touches and the remove confirmation first check presenter.authState.shouldSync(1) and
 * start an auth request instead when it is false. IllegalStateException from getChild is caught
 * everywhere, leaving the fields disabled or the edit dropped.
 */
package com.zennezo.ui.fragment

import android.accounts.Account
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.R
import com.zennezo.utils.DateFormatUtils
import com.zennezo.utils.LabeledValue
import com.zennezo.utils.MiscHelpers
import androidx.appcompat.app.AppCompatActivity
import app.helpers.ConfigHelpers
import app.dialog2.BabyNameDialog
import app.dialog2.BaseDialogFragment
import app.dialog2.ResultCallback
import androidx.loader.app.LoaderManager
import app.ads2.Child
import app.account.UserState
import app.sync2.ProviderUtils
import app.account.AccountProfile
import app.tracking4.ScreenSourceContext
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

/**
 * Acts as its own click, item-selection, touch, date-set and dialog-result listener, so every
 * widget and child dialog on this screen reports back to this one instance.
 */
class ChildDetailFragment : BaseRecordFragment(1), View.OnClickListener,
    AdapterView.OnItemSelectedListener, TabProvider, DateSetListener, ResultCallback,
    View.OnTouchListener {
    lateinit var nameView: TextView
    lateinit var genderSpinner: Spinner
    lateinit var birthDateButton: View
    lateinit var birthDateView: TextView
    lateinit var firstOptionSpinner: Spinner
    lateinit var secondOptionSpinner: Spinner
    lateinit var removeChildButton: View
    /**
     * Unlike the other views, this button is not toggled by setFieldsEnabled, so it stays usable
     * while updates are pending or the child can't be loaded.
     */
    lateinit var deleteAccountButton: View

    /**
     * Assigned in onViewCreated. Every edit handler returns early while it is null, because
     * updateProfile dereferences it with !!.
     */
    var presenter2: ChildSettingsCallback? = null

    /**
     * Set to the last spinner index, for example 3 for four values. removeSpinnerItem uses it only
     * as a lower bound on the item count and finds the placeholder by its value.
     */
    var genderPlaceholderIndex = 0
    var firstOptionPlaceholderIndex = 0
    var secondOptionPlaceholderIndex = 0

    fun setupSpinner(
            spinner: Spinner,
            values: Array<LabeledValue>
    ) {
        // Copied into a mutable ArrayList because ArrayAdapter.remove needs a modifiable backing
        // list; an adapter built straight from an array is backed by a fixed-size list and throws
        // UnsupportedOperationException on remove.
        val list = ArrayList<LabeledValue>(values.size)
        Collections.addAll(list, *values)
        val adapter = ArrayAdapter(spinner.context, R.layout.layout_spinner_item, android.R.id.text1, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // Every spinner shares these listeners, so onItemSelected tells them apart by comparing
        // parent with the three spinner fields, and onTouch can swallow touches before the
        // dropdown opens.
        spinner.onItemSelectedListener = this
        spinner.setOnTouchListener(this)
    }

    /**
     * Enables or disables all editing controls together. bindChildData calls it with false while
     * any update is running or when the child can't be loaded.
     */
    fun setFieldsEnabled(enabled: Boolean) {
        nameView.isEnabled = enabled
        genderSpinner.isEnabled = enabled
        birthDateButton.isEnabled = enabled
        birthDateView.isEnabled = enabled
        firstOptionSpinner.isEnabled = enabled
        secondOptionSpinner.isEnabled = enabled
        removeChildButton.isEnabled = enabled
    }

    /**
     * When not authorized, an auth request is started and no picker is shown. The "I9.d" tag keeps
     * a second picker from opening when one already exists, for example after recreation. If
     * getChild() throws, the method returns without a picker.
     */
    fun showDatePicker() {
        if (!presenter.authState.shouldSync(1)) {
            executeRequest(1, 0, Bundle.EMPTY)
            return
        }
        val fragmentManager = childFragmentManager
        val datePicker = fragmentManager.findFragmentByTag("I9.d")
        if (datePicker == null) {
            val child: Child
            try {
                child = getChild()
            } catch (e: IllegalStateException) {
                return
            }
            val currentTime = Calendar.getInstance().timeInMillis
            // The current time is passed as the latest selectable date to applyDateRange, with
            // Long.MIN_VALUE as the earliest.
            val lastDate = if (currentTime != Long.MIN_VALUE)
                            currentTime
                    else
                            Long.MIN_VALUE

            val initialDate = child.birthday

            val builder = MaterialDatePicker.Builder.datePicker()

            var title = ""
            if (title.isNotEmpty()) builder.setTitleText(title)

            // Apply constraints.
            val constraints = f_2(7)
            CalendarConstraintsHelper.applyDateRange(builder, constraints, Long.MIN_VALUE, lastDate)
            // A birthday of Long.MIN_VALUE counts as not set, so the picker opens without a
            // preselected date.
            if (initialDate != Long.MIN_VALUE) {
                builder.setSelection(constraints.W0(initialDate))
            }

            val picker = builder.build()
            // The positive-click listener is attached before show. onViewCreated attaches the date
            // listener again under the same "I9.d" tag, so a picker restored after recreation
            // still reports back.
            ConfigHelpers.attachPositiveClickListener(picker)
            picker.show(fragmentManager, "I9.d")
        }

    }

    /**
     * Binds the views and spinners, shows the host's animation and title, creates the update
     * callback, then fills the fields. Every spinner must be set up before bindChildData, which
     * removes placeholders and selects items in them.
     */
    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameView = view.findViewById<TextView>(R.id.name).apply {
            setOnClickListener(this@ChildDetailFragment)
        }
        val context = view.context
        // Genders
        genderSpinner = view.findViewById<Spinner>(R.id.gender)
        val genderValues = b_2.a(
            context,
            1,
            2130903051,
            2130903050
        )

        // The last of the loaded values serves as the gender placeholder. With three values the
        // index is 2.
        genderPlaceholderIndex = genderValues.size - 1
        setupSpinner(genderSpinner, genderValues)
        // Birth date
        birthDateView = view.findViewById<TextView>(R.id.birth_date)
        birthDateButton = view.findViewById<View>(R.id.calendar_btn).apply {
            setOnClickListener(this@ChildDetailFragment)
        }

        //First option
        firstOptionSpinner = view.findViewById<Spinner>(R.id.first_option)
        val firstOptionValues = b_2.a(
            context,
            2,
            2130903056,
            2130903055
        )

        firstOptionPlaceholderIndex = firstOptionValues.size - 1
        setupSpinner(firstOptionSpinner, firstOptionValues)
        // Second option
        secondOptionSpinner = view.findViewById<Spinner>(R.id.second_option)
        val secondOptionValues = b_2.a(
            context,
            2,
            2130903046,
            2130903045
        )
        secondOptionPlaceholderIndex = secondOptionValues.size - 1
        setupSpinner(secondOptionSpinner, secondOptionValues)

        // Remove child
        removeChildButton = view.findViewById<View>(R.id.remove_child).apply {
            setOnClickListener(this@ChildDetailFragment)
        }

        // Delete account
        deleteAccountButton = view.findViewById<View>(R.id.delete_account).apply {
            setOnClickListener(this@ChildDetailFragment)
        }

        // host must be a ProfileSettingsFragment; the cast throws ClassCastException under any
        // other host.
        val parent = host as ProfileSettingsFragment
        val resources = context.resources
        val scaleConfig = MiscHelpers(
                ImageView.ScaleType.CENTER_INSIDE,
                20,
                intArrayOf(0, resources.getDimensionPixelSize(R.dimen.background_child_width), 0, 0),
                false
        )
        parent.lottieController.showAnimation(2131951617, null, scaleConfig)

        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.action_bar_edit_baby_title)

        // Actions 0 to 5 are all observed. bindChildData checks the same six with hasLoader to
        // decide whether fields are enabled.
        val presenter = ChildSettingsCallback(
            this@ChildDetailFragment,
            requireContext(),
            LoaderManager.getInstance(this)
        )
        // presenter2 is assigned before the restarts and before bindChildData, because
        // bindChildData calls hasLoader on it to decide whether fields are enabled.
        this.presenter2 = presenter
        presenter.section = "Update_profile"
        presenter.screen = "Settings"
        presenter.healingMode = 4
        presenter.restartIfActive(0)
        presenter2!!.restartIfActive(1)
        presenter2!!.restartIfActive(2)
        presenter2!!.restartIfActive(3)
        presenter2!!.restartIfActive(4)
        presenter2!!.restartIfActive(5)

        bindChildData()

        // Runs only on first creation. An ACTION_TYPE_KEY argument of 1 opens the date picker at
        // once. After recreation an open picker comes back from the fragment manager instead, so
        // it isn't opened twice.
        if (savedInstanceState == null) {
            val arguments = arguments
            if (arguments != null &&
                arguments.containsKey(ACTION_TYPE_KEY) &&
                arguments.getInt(ACTION_TYPE_KEY, 0) == 1) {
                showDatePicker()
            }
        }
        // Restore listener of a DATE picker.
        ConfigHelpers.attachDatePickerListener(childFragmentManager, "I9.d")
    }

    /**
     * Adds two checks to the base result. A non-live child posts NO_PREGNANCY to the host, and a
     * child without a reported birth posts PREGNANCY. Either case throws IllegalStateException.
     * isLive is checked first, so a non-live child gets NO_PREGNANCY even if its birth is not
     * reported.
     */
    override fun requireChild(result: Child?): Child {
        val child = super.requireChild(result)
        if (!child.isLive) {
            val parentActivity = host as ProfileSettingsFragment
            parentActivity.postMessage(UserState.NO_PREGNANCY)
            throw IllegalStateException("No birth date/inactive child")
        }
        if (!child.hasReportedBirth) {
            val parentActivity = host as ProfileSettingsFragment
            parentActivity.postMessage(UserState.PREGNANCY)
            throw IllegalStateException("Not a child")
        }
        return child
    }

    /**
     * Refreshes every field from the current Child. It can run many times, for example from
     * onPrepareData. Repeat calls are harmless because placeholders are removed by value, and once
     * one is gone later removals find nothing.
     */
    fun bindChildData() {
        val child: Child
        try {
            // Disable fields if any request is pending.
            setFieldsEnabled(presenter2 != null
                && !presenter2!!.hasLoader(1)
                && !presenter2!!.hasLoader(0)
                && !presenter2!!.hasLoader(2)
                && !presenter2!!.hasLoader(3)
                && !presenter2!!.hasLoader(4)
                && !presenter2!!.hasLoader(5))
            child = getChild()
            birthDateView.text = DateFormatUtils.getLocalizedStringFromDate(child.birthday)
            nameView.text = child.name
            val gender = child.gender
            // The placeholder is only removed once a gender is set.
            var needToRemoveGender = false
            // Only "f" or "m" counts as a set gender. Any other value, including "unknown", keeps
            // the placeholder in the list.
            if (!TextUtils.isEmpty(gender)) {
                when (gender) {
                    "f",
                    "m" -> needToRemoveGender = true
                    else -> {}
                }
            }
            if (needToRemoveGender) {
                removeSpinnerItem(
                    spinner = genderSpinner,
                    position = genderPlaceholderIndex,
                    unspecifiedValue = "unknown"
                )
            }
            // Selection runs after the removal, so it is made against the shortened list.
            ProfileSettingsFragment.selectSpinnerItem(genderSpinner, gender)
            // 1st option
            val relationship = child.relationship
            // 0 means unset for relationship, as for birthExperience below. This matches the
            // placeholder value 0 passed to removeSpinnerItem.
            if (relationship != 0) {
                // Remove all placeholders elsewhere
                removeSpinnerItem(
                    spinner = firstOptionSpinner,
                    position = firstOptionPlaceholderIndex,
                    unspecifiedValue = 0
                )
            }
            ProfileSettingsFragment.selectSpinnerItem(firstOptionSpinner, relationship)
            // 2nd option
            val birthExperience = child.birthExperience
            if (birthExperience != 0) {
                // Remove all placeholders elsewhere
                removeSpinnerItem(
                    spinner = secondOptionSpinner,
                    position = secondOptionPlaceholderIndex,
                    unspecifiedValue = 0
                )
            }
            ProfileSettingsFragment.selectSpinnerItem(secondOptionSpinner, birthExperience)

        } catch (e: IllegalStateException) {
            setFieldsEnabled(false)
        }
    }

    override fun getTrackingInfo() = ScreenSourceContext(parentTrackingInfo).apply {
        subSource = "settings"
        section = "settings"
        pageType = "baby_detail"
        pageId = "baby_detail"
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun onPrepareData() {
        bindChildData()
    }

    override fun getLink(): String {
        return "baby_detail"
    }

    override fun getText2(): String {
        return "1dad0176d5d34b8a9d1391f9c9ff720e"
    }

    /**
     * Ignores tabId and always returns this fragment, which receives the picked date in onDateSet.
     */
    override fun getTab(tabId: Int): DateSetListener {
        return this@ChildDetailFragment
    }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.name -> {
                // Without sync authorization the name dialog is not shown and an auth request
                // starts instead.
                if (!presenter.authState.shouldSync(1)) {
                    executeRequest(1, 0, Bundle.EMPTY)
                } else {
                    val fragmentManager = childFragmentManager
                    // The "V7.m" tag keeps a second name dialog from opening. The entered name is
                    // read back with BabyNameDialog.getBabyName under action 11 in
                    // onResultReceived.
                    if (fragmentManager.findFragmentByTag("V7.m") == null) {
                        try {
                            val child = getChild()
                            BabyNameDialog.newInstance(child.name).show(fragmentManager, "V7.m")
                        } catch (e: IllegalStateException) {
                        }
                    }
                }
            }
            R.id.calendar_btn -> showDatePicker()
            // No auth check happens here. Dialog type 7 matches action 7 in onResultReceived,
            // where authorization is checked and the child is marked not live.
            R.id.remove_child -> {
                val fragmentManager = childFragmentManager
                if (fragmentManager.findFragmentByTag("k5.b") != null) return
                val context = context!!
                val dialog = BaseDialogFragment()
                val args = Bundle()
                args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 7)
                args.putCharSequence(
                        BaseDialogFragment.TITLE_KEY,
                        context.getString(R.string.dialog_child_detach_title)
                )
                args.putCharSequence(
                        BaseDialogFragment.DESCRIPTION_KEY,
                        context.getString(R.string.dialog_child_detach_description)
                )
                args.putString(
                        BaseDialogFragment.LEFT_BUTTON_ACTION_KEY,
                        context.getString(2132017347)
                )
                args.putString(
                        BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY,
                        context.getString(R.string.label_remove)
                )
                dialog.setArguments(args)
                dialog.show(fragmentManager, "k5.b")
            }
            // Dialog type 50 matches action 50 in onResultReceived. The
            // "com.zennezo.ui.fragment.N" tag keeps a second confirmation from opening.
            R.id.delete_account -> {
                val fragmentManager = childFragmentManager
                if (fragmentManager.findFragmentByTag("com.zennezo.ui.fragment.N") != null) return
                val context = requireContext()
                val dialog = BaseDialogFragment()
                val args = Bundle()
                args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 50)
                args.putCharSequence(
                        BaseDialogFragment.TITLE_KEY,
                        context.getString(R.string.dialog_delete_account_title))
                args.putInt(BaseDialogFragment.TITLE_STYLE_KEY, 2132084196)
                args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(2132017347))
                args.putString(
                        BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY,
                        context.getString(R.string.label_delete))
                dialog.setArguments(args)
                dialog.show(fragmentManager, "com.zennezo.ui.fragment.N")
            }
            else -> {}
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_child_detail, container, false)
    }

    override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long) {
        // Positions without a view are ignored, which also skips any call whose view is null.
        if (position == AdapterView.INVALID_POSITION || view == null) return
        when (parent) {
            genderSpinner -> {
                val label = parent.getItemAtPosition(position) as LabeledValue
                val gender = label.value as String?
                if (presenter2 == null) return
                try {
                    val child = getChild()
                    val oldGender = child.gender
                    // Avoid unnecessary request.
                    if (TextUtils.equals(gender, oldGender)) return
                    // Unlike bindChildData, the flag starts true. The placeholder is removed only
                    // when the old gender was not "f" or "m", meaning this is the first real
                    // choice.
                    var needToRemoveGender = true
                    if (!TextUtils.isEmpty(oldGender)) {
                        when (oldGender) {
                            "f",
                            "m" -> needToRemoveGender = false
                            else -> {}
                        }
                    }
                    if (needToRemoveGender) {
                        // Unknown option, remove all placeholders
                        removeSpinnerItem(
                            spinner = genderSpinner,
                            position = genderPlaceholderIndex,
                            unspecifiedValue = "unknown",
                        )
                        // Selected again after the removal so the spinner shows the chosen value
                        // in the shortened list.
                        ProfileSettingsFragment.selectSpinnerItem(genderSpinner, gender)
                    }
                    // copy() leaves child untouched, so the original and the edited copy both go
                    // to updateProfile. Action numbers are 0 for name, 1 for gender, 2 for
                    // birthday, 3 for relationship, 4 for birth experience and 5 for removal.
                    val editChild = child.copy().also { it.gender = gender }
                    val account = presenter.authState.account
                    updateProfile(
                            1,
                            account,
                            child,
                            editChild
                    )
                } catch (
                        ignore: IllegalStateException) {
                }
            }
            firstOptionSpinner -> {
                val label = parent.getItemAtPosition(position) as LabeledValue
                val relationship = label.value as Int
                if (presenter2 == null) return
                try {
                    val child = getChild()
                    val oldRelationship = child.relationship
                    // Avoid unnecessary request.
                    if (oldRelationship != relationship) {
                        // We change the option for the first time.
                        if (oldRelationship == 0) {
                            // Remove all placeholders elsewhere
                            removeSpinnerItem(
                                spinner = firstOptionSpinner,
                                position = firstOptionPlaceholderIndex,
                                unspecifiedValue = 0
                            )
                           ProfileSettingsFragment.selectSpinnerItem(firstOptionSpinner, relationship)
                        }
                        val editChild = child.copy().also { it.relationship = relationship }
                        val account = presenter.authState.account
                        updateProfile(3, account, child, editChild)
                    }
                } catch (ignore: IllegalStateException) {
                }
            }
            secondOptionSpinner -> {
                val label = parent.getItemAtPosition(position) as LabeledValue
                val birthExperience = label.value as Int
                if (presenter2 == null) return
                try {
                    val edChild = this@ChildDetailFragment.getChild()
                    val oldOption = edChild.birthExperience
                    // Avoid unnecessary request.
                    if (oldOption != birthExperience) {
                        // We change the option for the first time.
                        if (oldOption == 0) {
                            // Remove all placeholders elsewhere
                            removeSpinnerItem(
                                spinner = secondOptionSpinner,
                                position = secondOptionPlaceholderIndex,
                                unspecifiedValue = 0
                            )
                           ProfileSettingsFragment.selectSpinnerItem(secondOptionSpinner, birthExperience)
                        }
                        val editChild = edChild.copy().also { it.birthExperience = birthExperience }
                        val account = presenter.authState.account
                        updateProfile(4, account, edChild, editChild)
                    }
                } catch (ignore: IllegalStateException) {
                }
            }
            else -> {}
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}

    /**
     * When not authorized, ACTION_DOWN is consumed so the spinner dropdown never opens, and
     * ACTION_UP starts the auth request. Authorized touches return false and reach the spinner as
     * usual.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && !presenter.authState.shouldSync(1)) {
            return true
        } else if (event.action == MotionEvent.ACTION_UP && !presenter.authState.shouldSync(1)) {
            executeRequest(1, 0, Bundle.EMPTY)
            return true
        }
        return false
    }

    override fun onDateSet(
        view: DialogFragment,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        val expCalendar = Calendar.getInstance()
        // Calendar.set leaves the hour, minute and second from getInstance, so pickValue carries
        // the current time of day. month is 0-based, as Calendar expects.
        expCalendar.set(year, month, dayOfMonth)
        val pickValue = expCalendar.timeInMillis
        // The label is updated before the checks, so it shows the pick even when no update is
        // sent.
        birthDateView.text = DateFormatUtils.getLocalizedStringFromDate(pickValue)
        if (presenter2 == null || pickValue == Long.MIN_VALUE) return
        try {
            val child = this@ChildDetailFragment.getChild()
            if (pickValue != child.birthday) {
                val editChild = child.copy().also { it.birthday = pickValue }
                val account = presenter.authState.account
                updateProfile(2, account, child, editChild)
            }
        } catch (ignore: IllegalStateException) {
        }
    }

    /**
     * Requires presenter2 to be non-null. Every caller in this class checks that before reaching
     * here.
     */
    fun updateProfile(
            action: Int, account: Account, source: Child, modified: Child) {
        presenter2!!.startUpdate(action, account, source, modified)
    }

    override fun onResultReceived(action: Int, params: Bundle?) {
        when (action) {
            // Confirmation of the remove dialog. The child is not deleted here: a copy with isLive
            // set to false is sent as action 5.
            7 -> if (!presenter.authState.shouldSync(1)) {
                executeRequest(1, 0, Bundle.EMPTY)
            } else if (presenter2 != null) {
                try {
                    val child = getChild()
                    val editChild = child.copy().also { it.isLive = false }
                    val account = presenter.authState.account
                    updateProfile(5, account, child, editChild)
                } catch (ignore: IllegalStateException) {
                }
            }
            11 -> {
                // The name is read before the null check. An unchanged name sends no request.
                val newName = BabyNameDialog.getBabyName(params)
                if (presenter2 == null) return
                try {
                    val child = getChild()
                    // Avoid unnecessary request.
                    if (!TextUtils.equals(newName, child.name)) {
                        val editChild = child.copy().also {
                            // An empty new name falls back to the placeholder baby label.
                            it.name = ProviderUtils.firstNonEmpty(newName, AccountProfile.babyLabel(child.hasReportedBirth))
                        }
                        val account = presenter.authState.account
                        updateProfile(0, account, child, editChild)
                    }
                } catch (ignore: IllegalStateException) {
                }
            }
            // Delete-account confirmation doesn't call updateProfile. It sets reportLossEnabled on
            // the host, clears any pending message 0 on the host's handler and queues one new
            // message 0 carrying the host's child, so at most one such message waits.
            50 -> {
                tracker.trackReportLossLinkClick(this, getString(R.string.screen_settings_profile), null)
                val parentActivity = host as ProfileSettingsFragment
                parentActivity.reportLossEnabled = true
                val handler = parentActivity.handler
                val child = parentActivity.child
                handler.removeMessages(0)
                handler.sendMessage(handler.obtainMessage(0, 0, 0, child))
            }
            else -> {}
        }
    }

    override fun onResultCancelled(action: Int, result: Bundle?) {}

    companion object {
        @JvmField
        val ACTION_TYPE_KEY: String = ChildDetailFragment::class.java.name + ".ACTION_TYPE"

        /**
         * Removes the first item whose value equals [unspecifiedValue], provided the
         * spinner holds more than [position] items.
         */
        @JvmStatic
        fun removeSpinnerItem(spinner: Spinner?, position: Int, unspecifiedValue: Any) {
            if (spinner != null) {
                val count = spinner.count
                // position only guards the count, and the item is found by equals on its value.
                // With count 3 and position 2, all three items are scanned and the one whose value
                // equals unspecifiedValue is removed, so a boxed 0 matches an Int value 0.
                if (count > position) {
                    for (index in 0 until count) {
                        val item = spinner.getItemAtPosition(index) as LabeledValue
                        if (unspecifiedValue == item.value) {
                            @Suppress("UNCHECKED_CAST")
                            (spinner.adapter as ArrayAdapter<LabeledValue>).remove(item)
                            return
                        }
                    }
                }
            }
        }
    }
}
