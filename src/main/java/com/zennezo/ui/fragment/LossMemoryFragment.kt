/*
 * Settings screen for one memory record that shows its name and date to remember and lets the user
 * rename it, pick a new date or turn the memory off. Every change goes through updateRecord, which
 * applies an updater to the current record and, only if the result differs, starts loader 0 with
 * the new record and the account. While loader 0 exists the three rows are disabled, and no
 * further update starts. Dialog results arrive by id in onResultReceived, picked dates in
 * onDateSet, and a failed record read disables the screen and hands the record back to the host.
 */
package com.zennezo.ui.fragment

import app.account.AccountProfile
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.zennezo.tx.R
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.utils.CommonUtils
import app.dialog2.BabyNameDialog
import app.dialog2.BaseDialogFragment
import app.helpers.ConfigHelpers
import app.dialog2.ResultCallback
import function.RecordUpdater
import app.consent.util.IntentActions
import loader2.LoaderManager
import app.ads2.MemoryRecord
import app.sync2.ProviderUtils
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import java.util.Calendar

class LossMemoryFragment : BaseRecordFragment(0), View.OnClickListener, TabProvider,
    ResultCallback, DateSetListener {

    companion object {
        /**
         * Both keys are built from ReportLossFragment2's class name, not this class's.
         */
        val RECORD_KEY =
            ReportLossFragment2::class.java.name + ".RECORD"
        val REMOVE_MEMORY_TAG =
            ReportLossFragment2::class.java.name + ".FRAGMENT_REMOVE_MEMORY"
    }

    /**
     * The same dispatcher instance is passed to every initLoader call for loader 0.
     */
    val loaderCallbacks = FeedingDispatcher(this, 11)

    lateinit var nameView: TextView
    lateinit var dateView: TextView
    lateinit var datePickerRow: View
    lateinit var removeMemoryRow: View

    /**
     * Constant label; BaseFragment keys this screen's screen and page-view ids by it, and the
     * remove event sends the same value.
     */
    override fun getLabel(): String? {
        return "e00dd83940634d96bab0927629858839"
    }

    override fun getLink(): String? {
        return "settings"
    }

    /**
     * Every position yields this fragment as the date listener.
     */
    override fun getTab(position: Int): DateSetListener? {
        return this
    }

    /**
     * A disabled record is first posted to the host and then rejected with IllegalStateException,
     * which the callers here catch.
     */
    override fun requireRecord(result: MemoryRecord?): MemoryRecord {
        val record = super.requireRecord(result)
        if (!record.memoryEnabled) {
            (host as MemoryRecordFragment).postRecordChange(record)
            throw IllegalStateException("Memory Record is inactive")
        }
        return record
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_loss_memory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameView = view.findViewById(R.id.name)
        nameView.setOnClickListener(this)

        dateView = view.findViewById(R.id.date)

        datePickerRow = view.findViewById(R.id.date_picker)
        datePickerRow.setOnClickListener(this)

        removeMemoryRow = view.findViewById(R.id.remove_row)
        removeMemoryRow.setOnClickListener(this)

        // The host's loading animation is hidden once this view exists.
        val loadingHelper = (host as MemoryRecordFragment).loadingHelper
        loadingHelper.animationView.visibility = View.GONE
        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.loss_memory_title)

        val loaderManager = LoaderManager.create(this)
        // A loader that still exists, for example an update still running when the view is
        // recreated, keeps the rows disabled and has the callbacks attached again with null args.
        if (loaderManager.getLoader(0) != null) {
            setButtonsEnabled(false)
            loaderManager.initLoader(0, null, loaderCallbacks)
        }

        updateViews()
    }

    override fun onResultCancelled(id: Int, args: Bundle?) {
        // no op
    }

    /**
     * Id 11 reads a baby name from the result. The name falls back from the dialog's name to the
     * record's, then to the account baby label chosen by whether timeOfLoss is positive; if the
     * record cannot be read, the fixed "Baby-To-Be" is used.
     */
    override fun onResultReceived(id: Int, result: Bundle?) {
        when (id) {
            11 -> {
                var name: String?
                try {
                    val babyName = BabyNameDialog.getBabyName(result)
                    val record = getRecord()
                    name = ProviderUtils.firstNonEmpty(babyName, record.name)
                    if (TextUtils.isEmpty(name)) {
                        name = AccountProfile.babyLabel(record.timeOfLoss > 0L)
                    }
                } catch (e: IllegalStateException) {
                    name = "Baby-To-Be"
                }
                // The chosen name goes into a LinearDuration updater, which updateRecord applies
                // to the current record.
                updateRecord(LinearDuration(name ?: "Baby-To-Be", 12))
            }

            // 51 is the dialog type given to the confirmation dialog from the remove row. The
            // tracking event is sent before the update starts.
            51 -> {
                val tracker = this.tracker
                val params = TrackingManager.buildSimpleLinkClickParams(
                    "e00dd83940634d96bab0927629858839",
                    "remove_record",
                    "n/a",
                    "native",
                    "loss_memory"
                )
                // The source context is this screen's own, from getAction2.
                val contextParams = TrackingManager.buildSourceContextParams(getAction2())
                params.put("Link_click_subtype", "link_click_simple")
                tracker.sendEvent("snowplow_link_click", params, contextParams)
                // Removing the memory turns it off; the memories list shows enabled ones only.
                updateRecord { record ->
                    if (!record.memoryEnabled) record
                    else record.copy().also { it.memoryEnabled = false }
                }
            }
        }
    }

    override fun onClick(v: View) {
        val fragmentManager = childFragmentManager
        when (v.id) {
            R.id.name -> {
                // Each dialog is shown only if none with its tag is already present, so quick
                // repeated taps open one dialog.
                if (fragmentManager.findFragmentByTag("V7.m") == null) {
                    BabyNameDialog.newInstance(CommonUtils.getTrimmedText(nameView))
                        .show(fragmentManager, "V7.m")
                }
            }

            R.id.date_picker -> {
                if (fragmentManager.findFragmentByTag("I9.d") as DialogFragment? == null) {
                    try {
                        var timeOfLoss = getRecord().dateToRemember
                        // Long.MIN_VALUE means no date to remember is set, and the picker then
                        // opens on today.
                        if (timeOfLoss == Long.MIN_VALUE) {
                            timeOfLoss = System.currentTimeMillis()
                        }
                        val builder = MaterialDatePicker.Builder.datePicker()
                        val title: CharSequence? = null
                        if (!TextUtils.isEmpty(title)) {
                            builder.setTitleText(title)
                        }
                        val dateConverter = com.lansano.otpublishers.headless.Internal.Network.f_2(7)
                        CalendarConstraintsHelper.applyDateRange(
                            builder,
                            dateConverter,
                            Long.MIN_VALUE,
                            Long.MIN_VALUE
                        )
                        if (timeOfLoss != Long.MIN_VALUE) {
                            builder.setSelection(dateConverter.W0(timeOfLoss))
                        }
                        val picker = builder.build()
                        // A record that cannot be read throws IllegalStateException, and no picker
                        // is shown.
                        ConfigHelpers.attachPositiveClickListener(picker)
                        picker.show(fragmentManager, "I9.d")
                    } catch (e: IllegalStateException) {
                        // no op
                    }
                }
            }

            R.id.remove_row -> {
                if (fragmentManager.findFragmentByTag(REMOVE_MEMORY_TAG) == null) {
                    val context = requireContext()
                    val dialog = BaseDialogFragment()
                    val args = Bundle()
                    // This dialog type sends the confirmation result to the 51 branch of
                    // onResultReceived.
                    args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 51)
                    args.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(2132018561))
                    args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(2132018560))
                    // The left button is the dialog's positive one.
                    args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(2132017347))
                    args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132018559))
                    dialog.arguments = args
                    dialog.show(fragmentManager, REMOVE_MEMORY_TAG)
                }
            }
        }
    }

    override fun onDateSet(dialog: DialogFragment, year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        // Calendar.getInstance carries the current time of day, and set changes only the date
        // fields, with month 0-based as Calendar expects. As a result, picking the same day twice
        // a minute apart gives different millis, and the record still changes.
        calendar.set(year, month, day)
        val dateToRemember = calendar.timeInMillis
        updateRecord { record ->
            if (record.dateToRemember == dateToRemember) record
            else record.copy().also { it.dateToRemember = dateToRemember }
        }
    }

    /**
     * This replaces the base behaviour, so onTrackPage is not called for this screen.
     */
    override fun onScreenTracked() {
        tracker.let { tracker ->
            tracker.trackScreenViewPage(this)
        }

    }

    override fun getImageUrl(): String? {
        return "loss_memory"
    }

    /**
     * Cleared data is reflected by rereading the record into the views.
     */
    override fun onClearData() {
        updateViews()
    }

    override fun getTrackingInfo(): ScreenSourceContext? {
        // Derived from the parent's tracking info
        val trackingInfo = ScreenSourceContext(parentTrackingInfo)
        // The parent's context is copied, and then these five fields are overwritten.
        trackingInfo.subSource = "settings"
        trackingInfo.tactic = "edit"
        trackingInfo.section = "settings"
        trackingInfo.pageType = "loss_memory"
        trackingInfo.pageId = "loss_memory"
        return trackingInfo
    }

    fun setButtonsEnabled(enabled: Boolean) {
        nameView.isEnabled = enabled
        datePickerRow.isEnabled = enabled
        removeMemoryRow.isEnabled = enabled
    }

    fun updateRecord(updater: RecordUpdater) {
        val loaderManager = LoaderManager.create(this)
        // Only one update runs at a time; while loader 0 exists, further edits are dropped, not
        // queued.
        if (loaderManager.getLoader(0) == null) {
            try {
                val record = getRecord()
                val newRecord = updater.update(record)
                // An updater that returns an equal record, such as the same name or an already
                // disabled memory, starts no loader.
                if (!record.equals(newRecord)) {
                    val args = Bundle(2)
                    args.putParcelable(RECORD_KEY, newRecord)
                    args.putParcelable(
                        IntentActions.KEY_VALUE,
                        presenter.authState.account
                    )
                    loaderManager.initLoader(0, args, loaderCallbacks)
                }
            } catch (e: IllegalStateException) {
                // no op
            }
        }
    }

    fun updateViews() {
        var record: MemoryRecord? = null
        try {
            // The rows are enabled only when no update loader exists; this runs before the record
            // read, so a failure below overrides it.
            setButtonsEnabled(LoaderManager.create(this).getLoader(0) == null)
            record = getRecord()
            val babyName =
                if (TextUtils.isEmpty(record.name)) AccountProfile.babyLabel(
                    record.timeOfLoss > 0L
                )
                else record.name
            nameView.text = babyName
            val dateToRemember = record.dateToRemember
            // A missing date (Long.MIN_VALUE) shows today's date, matching what the picker opens
            // on.
            dateView.text = formatTimeMillis(if (dateToRemember == Long.MIN_VALUE) System.currentTimeMillis() else dateToRemember)
        } catch (e: IllegalStateException) {
            // When the record cannot be read, the rows are disabled and the host is given the
            // record, which is still null if getRecord itself threw.
            setButtonsEnabled(false)
            (host as MemoryRecordFragment).postRecordChange(record)
        }
    }
}
