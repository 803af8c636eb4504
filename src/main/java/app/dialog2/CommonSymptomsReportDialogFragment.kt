/*
 * Shows a full-screen report of symptoms for one pregnancy week. When the arguments carry an
 * account and a due date, it fills the name, birthdate and due-date labels. It then derives a date
 * window from the week ranges and starts or restarts the symptoms loader with that window, whose
 * results go to resultCallback. Without an account or due date, or when no week range matches, the
 * list shows a single empty-week row. Both buttons get dispatching click listeners, and a bitmap
 * save already registered in the loader manager is reconnected once the views exist.
 */
package app.dialog2

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.webkit.internal.i_2
import app.account.AccountUtil
import app.adapter2.DispatchingClickListener
import app.adapter2.EmptySymptomWeekReport
import app.adapter2.FeedingAdapter
import app.consent.util.IntentActions
import app.helpers.AppHelpers
import com.zennezo.R
import com.zennezo.ui.feeding.FeedingTimelineAdapter
import com.zennezo.ui.feeding.SymptomEntriesCursorLoader
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.DueDateUtils
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.StringUtils
import java.text.SimpleDateFormat
import java.util.Locale
import androidx.loader.app.LoaderManager

class CommonSymptomsReportDialogFragment: DialogBase() {

    var actionButton: View? = null
    var recyclerView: RecyclerView? = null
    lateinit var bitmapSaveLoader: BitmapSaveLoader

    override fun getType(): Int {
        return 53
    }

    override fun getTheme(): Int {
        return R.style.Theme_AppCompat_NoActionBar_Fullscreen
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_symptoms_weekly_report
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback host must be a PregnancySummaryFragment, or this throws.
        CommonUtils.requireCallbackHost(this, PregnancySummaryFragment::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        val args = requireArguments()
        // The week defaults to 1 when the argument is missing; Long.MIN_VALUE marks a date
        // argument as absent.
        val weekIndex = PregnancyWeek.clampWeek(args.getInt(ARG_WEEK, 1))
        val userAccount: Account? = AppHelpers.getParcelableCompat(
            args,
            IntentActions.EXTRA_ACCOUNT,
            Account::class.java
        )
        val dueDate = args.getLong(IntentActions.EXTRA_DUE_DATE, Long.MIN_VALUE)
        val birthDate = args.getLong(ARG_ACTUAL_BIRTH_DATE, Long.MIN_VALUE)

        val namePage: TextView = view.findViewById(R.id.label_name)
        val birthdatePage: TextView = view.findViewById(R.id.label_birthdate)
        val dueDatePage: TextView = view.findViewById(R.id.label_due_date)
        val headerView: LinearLayout = view.findViewById(R.id.header)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView).also {
            this.recyclerView = it
        }
        // Scoped to this fragment, so both loader ids in the companion share one manager and must
        // stay distinct.
        val loaderManager = LoaderManager.getInstance(this)

        // Stays true unless a range for the selected or the previous week is found, and that
        // decides between starting the loader and showing the empty report.
        var noData = true

        if (userAccount != null) {
            AccountUtil.getAccountInfo(context, userAccount).apply {
                val firstName: String? = getString("FirstName", null)
                val lastName: String? = getString("LastName", null)
                var name: String? = null
                // With both names the formatted full name is used, with one it is used as it is,
                // and with neither the label keeps its layout text.
                if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                    name = getString(R.string.css_full_name_fmt, firstName, lastName)
                } else if (!firstName.isNullOrEmpty()) {
                    name = firstName
                } else if (!lastName.isNullOrEmpty()) {
                    name = lastName
                }
                if (!name.isNullOrEmpty()) {
                    namePage.text = name
                }
                val userBirthDate = getBirthdate()
                // Long.MIN_VALUE means no birthdate is known, and then the birthdate label is not
                // made visible here.
                if (userBirthDate != Long.MIN_VALUE) {
                    birthdatePage.text = getString(R.string.label_patient_birthday_fmt, formatDueDate(userBirthDate))
                    birthdatePage.visibility = View.VISIBLE
                }

                if (dueDate != Long.MIN_VALUE) {
                    dueDatePage.text = getString(R.string.HEALTH_LOG_CONDITION_DUE_DATE_FORMAT, formatDueDate(dueDate))
                    dueDatePage.visibility = View.VISIBLE

                    // weekRanges is read as flat start/end pairs: week n starts at index 2*(n-1)
                    // and ends at the next index, so week 3 uses entries 4 and 5.
                    val weekRanges = FeedingTimelineAdapter.computeWeekRanges(dueDate,
                        birthDate, System.currentTimeMillis())
                    var dateFrom = Long.MIN_VALUE
                    var dateTo = Long.MIN_VALUE
                    var splitTime = Long.MIN_VALUE

                    (2 * (weekIndex - 1)).let { offset ->
                        if (offset >= 0 && offset < weekRanges.size) {
                            longArrayOf(weekRanges[offset], weekRanges[offset + 1])
                        } else {
                            null
                        }
                    }?.let { range ->
                        dateFrom = range[0]
                        dateTo = range[1]
                        splitTime = dateFrom
                        noData = false
                    }

                    // the previous week, if any, widens the report back to its start
                    (2 * (weekIndex - 2)).let { offset ->
                        if (offset >= 0 && offset < weekRanges.size) {
                            longArrayOf(weekRanges[offset], weekRanges[offset + 1])
                        } else {
                            null
                        }
                    }?.let {
                        // A previous week moves the window start back to its own start, so week 3
                        // spans entries 2 to 5 and splits at entry 4. If the selected week was
                        // missing, the previous week's end closes the window and the split falls
                        // just after it. Week 1 has no previous week because its offset is -2.
                        dateFrom = it[0]
                        if (dateTo == Long.MIN_VALUE) {
                            dateTo = it[1]
                            splitTime = dateTo + 1
                        }
                        noData = false
                    }

                    if (!noData) {
                        // rowId comes from the account info object that apply has as its receiver.
                        val accountRowId = rowId
                        val loader = loaderManager.getLoader<Any>(SYMPTOMS_LOADER_ID)
                                as SymptomEntriesCursorLoader?
                        val args = Bundle(5).apply {
                            putInt(ARG_WEEK, weekIndex)
                            putLong(IntentActions.EXTRA_CHILD_LOCAL_ID, accountRowId)
                            putLong(DATE_FROM, dateFrom)
                            putLong(DATE_TO, dateTo)
                            putLong(SPLIT_TIME, splitTime)
                        }
                        // initLoader keeps an existing loader and its data under the same id, so
                        // the loader is restarted when any of the five values it was built with
                        // differs from the new window. Otherwise initLoader reuses it or creates
                        // it.
                        if (loader != null && (
                                    loader.dayStart != accountRowId
                                            || loader.dayIndex != weekIndex
                                            || loader.previousDayStart != dateFrom
                                            || loader.dayEnd != dateTo
                                            || loader.splitTime != splitTime
                        )) {
                            loaderManager.restartLoader(SYMPTOMS_LOADER_ID, args, resultCallback)
                        } else {
                            loaderManager.initLoader(SYMPTOMS_LOADER_ID, args, resultCallback)
                        }
                    }
                }
            }
        }
        // Reached with no account, no due date or no matching week, and in each of these cases the
        // symptoms loader is never started.
        if (noData) {
            recyclerView.adapter = FeedingAdapter(listOf(
                EmptySymptomWeekReport(weekIndex)))
        }

        view.findViewById<View>(android.R.id.button1).let { button ->
            actionButton = button
            button.setOnClickListener(DispatchingClickListener(12, this, headerView))
        }

        // actionButton is overwritten here, so it ends up as button2 and only that button is
        // disabled below.
        view.findViewById<View>(android.R.id.button2).let { button ->
            actionButton = button
            button.setOnClickListener(DispatchingClickListener(13, this, view))
        }

        bitmapSaveLoader = BitmapSaveLoader(loaderManager, this, requireContext())
        // A loader already registered under this id means a save started before this view existed,
        // so the button is disabled and reconnect attaches the new helper to it.
        if (loaderManager.getLoader<Any>(BITMAP_SAVE_LOADER_ID) != null) {
            actionButton?.isEnabled = false
            bitmapSaveLoader.reconnect()
        }
    }

    /**
     * Used as the callbacks for both initLoader and restartLoader of the symptoms loader.
     */
    val resultCallback = i_2(this, 26)

    /**
     * Formats a timestamp with the pattern from DueDateUtils in the default locale, and is used
     * for both the birthdate and the due-date label.
     */
    fun formatDueDate(date: Long): String {
        val context = context
        val sourcePattern = DueDateUtils.getDueDateFormat(context)
        val sdf = SimpleDateFormat(sourcePattern, Locale.getDefault())
        // Upper-cases the character at the index of the first "M" in the pattern; with none
        // (-1) the text stays as it is.
        val monthIndex = sourcePattern.indexOf("M")
        return StringUtils.symbolsToUppercase(monthIndex, monthIndex + 1, sdf.format(date))
    }

    companion object {
        /**
         * Argument and bundle keys, where DATE_FROM, DATE_TO and SPLIT_TIME carry the derived
         * window to the symptoms loader.
         */
        const val ARG_WEEK = "CommonSymptomsReportDialogFragment.WEEK"
        const val ARG_ACTUAL_BIRTH_DATE = "CommonSymptomsReportDialogFragment.ACTUAL_BIRTH_DATE"

        const val DATE_FROM = "CommonSymptomsReportDialogFragment.DATE_FROM"
        const val DATE_TO = "CommonSymptomsReportDialogFragment.DATE_TO"
        const val SPLIT_TIME = "CommonSymptomsReportDialogFragment.SPLIT_DATE"

        private const val SYMPTOMS_LOADER_ID = 0
        const val BITMAP_SAVE_LOADER_ID = 1
    }
}
