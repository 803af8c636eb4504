/*
 * Runs the journal screen for logging a weight: a single TextView shows the bound
 * BottleActivity2's weight, formatted in the user's unit, and tapping it opens a
 * WeightDialogFragment picker. onViewCreated loads the strings and spans, binds the session and
 * starts loader 9 for the account's journal mode. The unit comes from msysValue: "m" gives
 * kilograms and any other value gives pounds. onDataReady recomputes the unit and reformats the
 * text. Saving a new entry queues a 1792 end event, and an edit only sets the end time.
 */
package com.zennezo.ui.feeding

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.activity.BottleActivity2
import app.breastfeeding.Event
import app.consent.util.IntentActions
import app.feed.model.AccountSettings
import app.account.AccountProfile
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.breastfeeding.FeedingUtils
import app.breastfeeding.JournalModeLoader
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import androidx.core.content.ContextCompat as ColorResources
import androidx.loader.app.LoaderManager
import java.util.LinkedList

open class JournalWeightFragment : JournalFragment<BottleActivity2>(), FeedingMarker {
    companion object {
        @JvmField
        val WEIGHT_PICKER_TAG: String = JournalWeightFragment::class.java.name + ".WEIGHT_PICKER"
    }

    /**
     * These lateinit views, strings and spans are set in onCreateView and onViewCreated. Any
     * formatting before then throws, because they are not yet initialized.
     */
    lateinit var weightView: TextView
    lateinit var weightSpans: Array<Any?>
    lateinit var weightTemplate: String
    lateinit var kilogramsLabel: String
    lateinit var poundsLabel: String
    @JvmField
    var unitLabel: SpannableString? = null
    @JvmField
    var trackingType: String? = null
    @JvmField
    var unit: MeasureUnit = MeasureUnit.LBS

    @JvmField
    val weightLoaderCallbacks = JournalModeLoaderCallbacks(this, 1)

    override fun onAccountValidated(accountInfo: AccountProfile, cached: AccountSettings) {
        val manager = LoaderManager.getInstance(this)
        val weightLoaderArgs = Bundle(1)
        weightLoaderArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, cached.account)
        // Restarting forces loader 9 to reload the mode for the validated account, even if a
        // loader for that id already exists.
        manager.restartLoader(9, weightLoaderArgs, weightLoaderCallbacks)
    }

    override fun isDisplayable(): Boolean {
        // The screen is displayable only once trackingType has been set.
        return super.isDisplayable() && (trackingType != null)
    }

    // The screen's source context: the journal's section and page, the action with the theme as
    // tactic, and the journal mode's role as content stage.
    override fun getTrackingInfo(): ScreenSourceContext {
        val info = ScreenSourceContext(parentTrackingInfo)
        info.subSource = "tools"
        info.tactic = (if (isEditingSession) "edit" else "create") + "_" +
                TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
        info.contentStage = trackingType
        info.section = "my_journal"
        info.pageType = "add_weight"
        return info
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_journal_weight, container, false)
        weightView = view.findViewById(R.id.weight)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = view.context
        weightTemplate = ctx.getString(R.string.text_expand_pattern)
        kilogramsLabel = ctx.getString(R.string.weight_unit_label_kilogram_short)
        poundsLabel = ctx.getString(R.string.weight_unit_label_pound_short)
        // The labels are loaded and the spans built before bindSession, so any weight formatting
        // it triggers finds them initialized.
        updateUnitLabel()
        weightSpans = arrayOf<Any?>(
            URLSpan(""),
            TextAppearanceSpan(ctx, R.style.TextAppearance_App_SubtitleSecondary)
        )

        weightView.setOnClickListener(clickListener)

        bindSession(session)

        val account = presenter.authState.account

        val manager = LoaderManager.getInstance(this)
        val loaderArgs = Bundle(1)
        loaderArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        @Suppress("UNCHECKED_CAST")
        val l =
            manager.getLoader<Any>(9) as JournalModeLoader?
        if (l != null && l.account != account) {
            manager.restartLoader(9, loaderArgs, weightLoaderCallbacks)
        } else {
            manager.initLoader(9, loaderArgs, weightLoaderCallbacks)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.weight) {
            val manager = childFragmentManager
            // A picker already shown under the tag blocks a second one, so repeated taps open only
            // one dialog. With no session, the picker starts at 0.0.
            val settingsDialog = manager.findFragmentByTag(WEIGHT_PICKER_TAG)
            if (settingsDialog == null) {
                val args = Bundle(1)
                val weight = (session as BottleActivity2?)?.weight ?: 0.0
                args.putDouble(WeightDialogFragment.ARG_WEIGHT, weight)
                val dialogFragment = WeightDialogFragment()
                dialogFragment.arguments = args
                dialogFragment.show(
                    manager,
                    WEIGHT_PICKER_TAG
                )
            }
        } else {
            super.onClick(v)
        }
    }

    override fun getSubtitle(): String? {
        return "Journal_weight"
    }

    override val isWidgetMode: Boolean
        get() = true

    override fun getScreenName(): String = throw UnsupportedOperationException()

    override fun getSessionType(): Int {
        return 14
    }

    override fun isValidSession(activity: BottleActivity2): Boolean {
        // A weight of nearly zero counts as nothing entered, so such an entry is invalid.
        return !CommonUtils.isNearlyEqual(activity.weight, 0.0)
    }

    override fun createNewSession(): BottleActivity2 {
        val activity = BottleActivity2(recordId, -1L)
        activity.appSessionUid = tracker.appSessionId
        activity.start()
        return activity
    }

    override fun isFeedingTracker(): Boolean = false

    override fun onNeutralResult(resultCode: Int, data: Bundle) {
    }

    override fun getLabel(): String {
        return "20cbbcb135234fb994ca5121d59fe34e"
    }

    override fun getLink(): String {
        return "journal_add_weight"
    }

    /**
     * Queues a delete event for the entry unless one of this kind is already queued.
     */
    override fun applyEditedSession(activity: BottleActivity2, activityData: LinkedList<Event>?) {
        if (activityData != null) {
            // The event is appended only if no event of type 1793 is already in the list. A null
            // list leaves everything unchanged.
            if (!BaseFeedingEditFragment.hasItemOfType(
                    1793,
                    activityData
                )
            ) {
                activityData.add(Event.fromType(activity.type))
            }
        }
    }

    override fun onSessionBound(activity: BottleActivity2?) {
        // With no bound entry, the text shows a weight of 0.0.
        updateWeightText(activity?.weight ?: 0.0)
    }

    fun updateWeightText(weightValue: Double) {
        // The number is formatted in the current unit. Both spans are then applied across the
        // whole number, and the result fills the template's first placeholder while the unit label
        // fills the second.
        val weightString = SpannableString(
            FeedingUtils.formatMeasure(
                unit,
                weightValue
            )
        )
        for (span in weightSpans) {
            weightString.setSpan(span, 0, weightString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        val weight = TextUtils.expandTemplate(weightTemplate, weightString, unitLabel)
        weightView.text = weight
    }

    override fun setControlsEnabled(enabled: Boolean) {
        weightView.isEnabled = enabled
    }

    override fun onSaveSession(activity: BottleActivity2, dataList: LinkedList<Event>?) {
        // For a new entry, an end event of type 1792, stamped now, is queued once and linked
        // through endEventUid. A null list queues nothing. An edited entry only gets its end time
        // set to now.
        if (!isEditingSession) {
            if (dataList != null) {
                if (!BaseFeedingEditFragment.hasItemOfType(
                        1792,
                        dataList
                    )
                ) {
                    val entry = Event(1792).apply { mCreatedDate = System.currentTimeMillis() }
                    activity.endEventUid = entry.mUid
                    dataList.add(entry)
                }
            }
        } else {
            activity.endTime = System.currentTimeMillis()
        }
    }

    override fun onDataReady() {
        // The label and unit change here, and the weight text is formatted again in the new unit.
        updateUnitLabel()
        updateWeightText((session as BottleActivity2?)?.weight ?: 0.0)
    }

    fun updateUnitLabel() {
        val ctx = requireContext()
        // Only a measurement-system value of "m" selects kilograms. Any other value, including
        // null, selects pounds.
        val currentUnit = if ("m" == msysValue) MeasureUnit.KG else MeasureUnit.LBS
        unit = currentUnit
        val label = if (currentUnit === MeasureUnit.KG) kilogramsLabel else poundsLabel
        val spannableString = SpannableString(label)
        unitLabel = spannableString
        spannableString.setSpan(
            ForegroundColorSpan(ColorResources.getColor(ctx, R.color.subtitle_secondary)),
            0, label.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
}
