/*
 * Fragment for recording a diaper entry. A radio group picks the diaper type, and a tappable
 * summary card opens the color and consistency dialog. onViewCreated binds the session (a fresh
 * new one is preset to type 1), listens on childFragmentManager for the dialog's result, and
 * starts loader 8 with taggingCallbacks. Every bound session and every dialog result passes
 * through updateSummaryViews, which builds a tinted icon, a title and a summary from the mode,
 * color and consistency codes. On save, color and consistency are cleared unless the type is 2 or
 * 3, the same types that show the summary card, and widgetItems is carried across recreation in
 * the saved-instance bundle.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.StringRes
import app.account.AccountUtil
import app.activity.Activity2
import app.activity.BreastFeedingEvent
import app.breastfeeding.Event
import androidx.core.content.ContextCompat as ColorResources
import app.consent.util.IntentActions
import app.dialog2.ColorConsistencyDialogFragment
import app.tracking4.ScreenSourceContext
import app.ui.bridge.DispatchingCallback
import app.util3.FormatUtils
import listeners.RadioGroupListener
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import content.articles.ArticleMeta
import java.util.LinkedList

class DiaperEntryFragment : AbstractFeedingFragment<BreastFeedingEvent>() {

    /**
     * All five view fields are assigned in onCreateView, so any code that touches them earlier
     * throws UninitializedPropertyAccessException; onSessionBound and setControlsEnabled rely on
     * the view already existing.
     */
    private lateinit var summaryContainer: View
    private lateinit var summaryText: TextView
    private lateinit var titleText: TextView
    private lateinit var iconView: ImageView
    private lateinit var radioGroup: RadioGroup

    /**
     * Callbacks for the loader started with id 8 at the end of onViewCreated.
     */
    // Not named loaderCallbacks: the editor base's Java field of that name would shadow it.
    private val taggingCallbacks = DispatchingCallback(this, 28)

    /**
     * Items for Color&Consistency dialog widgets
     */
    @JvmField
    var widgetItems = arrayListOf<ArticleMeta>()

    /**
     * Builds on the parent's tracking context with a fixed sub-source, section and page type; the
     * tactic is "edit" or "create" joined with "tracker_dashboard_v2" through
     * FormatUtils.joinKeys.
     */
    override fun getTrackingInfo(): ScreenSourceContext {
        val sourceContext = ScreenSourceContext(parentTrackingInfo)
        sourceContext.subSource = "tools"
        sourceContext.section = "tools"
        sourceContext.pageType = "baby_tracker"
        val action = if (isEditingSession) "edit" else "create"
        requireContext()
        sourceContext.tactic = if (!TextUtils.isEmpty(action)) {
            FormatUtils.joinKeys(action, "tracker_dashboard_v2")
        } else {
            "tracker_dashboard_v2"
        }
        return sourceContext
    }

    override fun getLink(): String {
        return "diaper_details"
    }

    override fun getSessionType(): Int {
        return 4
    }

    override fun getLabel(): String = "e47ca1aaa49542f589dc11bf9438418b"

    override fun getSubtitle(): String = "Diaper_entry"

    override fun getScreenName(): String = throw UnsupportedOperationException()

    /** The diaper entry shows no ads (nothing asks it for an ad unit name), as the journal's entries. */
    override fun isFeedingTracker(): Boolean = false

    /**
     * Hands the fragment itself to the tracker, which reads its tracking info from this object.
     */
    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * Returns the note of the first widget item whose name equals value, or an empty string when
     * there is no match, as happens while widgetItems is still empty; joinLabels then treats that
     * empty note as absent.
     */
    private fun findWidgetValue(value: String): String = widgetItems.find {
        it.name == value
    }?.note ?: ""

    /**
     * A null session is shown as mode, color and consistency 0, which gives the neutral summary
     * and no checked radio button.
     */
    override fun onSessionBound(session: BreastFeedingEvent?) {

        var mode = 0
        var color = 0
        var consistency = 0

        if (session != null) {
            mode = session.diaperType
            color = session.color
            consistency = session.consistency
        }

        updateSummaryViews(mode, color, consistency)

        // Diaper types 1 to 4 map to the four buttons, and any other value clears the selection
        // through View.NO_ID; because onViewCreated installs the change listener before
        // bindSession, a changed selection here also notifies RadioGroupListener(this, 4).
        radioGroup.check(
            when (mode) {
                1 -> R.id.mode_solid
                2 -> R.id.mode_liquid
                3 -> R.id.mode_both
                4 -> R.id.mode_dry
                else -> View.NO_ID
            }
        )
    }

    /**
     * A new session carries the app session id and a freshly generated uid before it is bound,
     * as the other entry screens' sessions do.
     */
    override fun createNewSession(): Activity2 {
        // The record and child ids come from the editor base, so the new event belongs to the
        // entry and child this screen was opened for.
        return BreastFeedingEvent(recordId, childId).apply {
            appSessionUid = tracker.appSessionId
            start()
        }
    }

    /**
     * When an edit is applied, an event built from the session's type is appended unless the list
     * already holds an item of type 513, so repeated applies add it only once; a null list is left
     * untouched.
     */
    override fun applyEditedSession(session: BreastFeedingEvent, metaList: LinkedList<Event>?) {
        if (metaList != null && !BaseFeedingEditFragment.hasItemOfType(513, metaList)) {
            metaList.add(Event.fromType(session.type))
        }
    }

    override fun onSaveSession(session: BreastFeedingEvent, metaList: LinkedList<Event>?) {
        // Color and consistency survive only for diaper types 2 and 3, the types whose summary
        // card setSummaryVisible shows; for example type 4 is saved with both reset to 0 even if
        // the dialog set a color earlier.
        if (!(session.diaperType == 2 || session.diaperType == 3)) {
            session.color = 0
            session.consistency = 0
        }

        // Edits only stamp updatedAt. A new session gets a single type-512 event, and that
        // event's creation also writes its uid into session.endEventUid.
        if (isEditingSession) {
            session.updatedAt = System.currentTimeMillis()
        } else if (metaList != null && !BaseFeedingEditFragment.hasItemOfType(512, metaList)) {
            metaList.add(Event(512).apply {
                mCreatedDate = System.currentTimeMillis()
                session.endEventUid = mUid
            })
        }
    }

    override fun onSessionReset() {
        // Nothing
    }

    override fun onNeutralResult(resultCode: Int, resultData: Bundle) {
        // NO-OP
    }

    /**
     * A disabled summaryContainer does not deliver clicks, so the color and consistency dialog
     * cannot be opened while the controls are disabled.
     */
    override fun setControlsEnabled(enabled: Boolean) {
        radioGroup.isEnabled = enabled
        summaryContainer.isEnabled = enabled
    }

    /**
     * Type 0 means no diaper type was chosen; new sessions are preset to type 1 in onViewCreated,
     * so they pass this check from the start.
     */
    override fun isValidSession(session: BreastFeedingEvent): Boolean {
        return session.diaperType != 0
    }

    /**
     * The summary text is shown only when the card is visible and the text is non-empty; for
     * example color 0 with consistency 0 yields a null summary from joinLabels, so only the card
     * and title remain.
     */
    private fun setSummaryVisible(isVisible: Boolean) {
        summaryContainer.visibility = when (isVisible) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        summaryText.visibility = when (isVisible && !TextUtils.isEmpty(summaryText.text)) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Maps the numeric codes to a tint color, a consistency fill, an outline drawable and two
     * pairs of labels: localized value strings for the title and widget-item notes for the
     * summary.
     */
    fun updateSummaryViews(mode: Int, color: Int, consistency: Int) {

        val colorDrawableId: Int
        val colorStringId: String?
        val colorValueString: String?

        var consistencyDrawableId: Int
        val consistencyStringId: String?
        val consistencyValueString: String?

        var uncheckedDrawableId: Int

        // Both codes at 0 give the neutral card: the poop emoji tinted with the "none" color, the
        // default color string as the title and no summary labels.
        if (color == 0 && consistency == 0) {

            colorDrawableId = R.color.tracking_color_none
            uncheckedDrawableId = 0

            colorStringId = null
            colorValueString = getString(R.string.diaper_color_default)

            consistencyDrawableId = R.drawable.emoji_poop_icon
            consistencyStringId = null
            consistencyValueString = null

        } else {
            // An unrecognized color code gets the default tint and no labels, so only the
            // consistency label can appear in the title and summary.
            when (color) {
                1 -> {
                    colorDrawableId = R.color.tracking_color_yellow
                    colorStringId = findWidgetValue(ColorConsistencyDialogFragment.COLOR_YELLOW)
                    colorValueString = getString(R.string.diaper_color_yellow)
                }
                3 -> {
                    colorDrawableId = R.color.tracking_color_red
                    colorStringId = findWidgetValue(ColorConsistencyDialogFragment.COLOR_RED)
                    colorValueString = getString(R.string.diaper_color_red)
                }
                5 -> {
                    colorDrawableId = R.color.tracking_color_brown
                    colorStringId = findWidgetValue(ColorConsistencyDialogFragment.COLOR_BROWN)
                    colorValueString = getString(R.string.diaper_color_brown)
                }
                6 -> {
                    colorDrawableId = R.color.tracking_color_white
                    colorStringId = findWidgetValue(ColorConsistencyDialogFragment.COLOR_WHITE)
                    colorValueString = getString(R.string.diaper_color_white)
                }
                7 -> {
                    colorDrawableId = R.color.tracking_color_black
                    colorStringId = findWidgetValue(ColorConsistencyDialogFragment.COLOR_BLACK)
                    colorValueString = getString(R.string.diaper_color_black)
                }
                2 -> {
                    colorDrawableId = R.color.tracking_color_orange
                    colorStringId = findWidgetValue(ColorConsistencyDialogFragment.COLOR_ORANGE)
                    colorValueString = getString(R.string.diaper_color_orange)
                }
                4 -> {
                    colorDrawableId = R.color.tracking_color_green
                    colorStringId = findWidgetValue(ColorConsistencyDialogFragment.COLOR_GREEN)
                    colorValueString = getString(R.string.diaper_color_green)
                }
                else -> {
                    colorDrawableId = R.color.tracking_color_default
                    colorStringId = null
                    colorValueString = null
                }
            }

            // An unrecognized consistency code gets the light empty fill with the light checked
            // outline and no labels.
            when (consistency) {
                3 -> {
                    consistencyStringId = findWidgetValue(ColorConsistencyDialogFragment.CONSISTENCY_HARD)
                    consistencyValueString = getString(R.string.diaper_depth_hard)
                    consistencyDrawableId = R.drawable.poop_depth_dark_0
                    uncheckedDrawableId = R.drawable.poop_depth_dark_0_outline
                }
                1 -> {
                    consistencyStringId = findWidgetValue(ColorConsistencyDialogFragment.CONSISTENCY_SOFT)
                    consistencyValueString = getString(R.string.diaper_depth_soft2)
                    consistencyDrawableId = R.drawable.poop_depth_dark_1
                    uncheckedDrawableId = R.drawable.poop_depth_dark_1_outline
                }
                5 -> {
                    consistencyStringId = findWidgetValue(ColorConsistencyDialogFragment.CONSISTENCY_WELL_FORMED)
                    consistencyValueString = getString(R.string.diaper_depth_well_formed)
                    consistencyDrawableId = R.drawable.poop_depth_dark_2
                    uncheckedDrawableId = R.drawable.poop_depth_dark_2_outline
                }
                2 -> {
                    consistencyStringId = findWidgetValue(ColorConsistencyDialogFragment.CONSISTENCY_MUSHY)
                    consistencyValueString = getString(R.string.diaper_depth_mushy)
                    consistencyDrawableId = R.drawable.poop_depth_dark_3
                    uncheckedDrawableId = R.drawable.poop_depth_dark_3_outline
                }
                6 -> {
                    consistencyStringId = findWidgetValue(ColorConsistencyDialogFragment.CONSISTENCY_WATERY)
                    consistencyValueString = getString(R.string.diaper_depth_watery)
                    consistencyDrawableId = R.drawable.poop_depth_dark_4
                    uncheckedDrawableId = R.drawable.poop_depth_dark_4_outline
                }
                7 -> {
                    consistencyStringId = findWidgetValue(ColorConsistencyDialogFragment.CONSISTENCY_CHALKY)
                    consistencyValueString = getString(R.string.diaper_depth_chalky)
                    consistencyDrawableId = R.drawable.poop_depth_dark_5
                    uncheckedDrawableId = R.drawable.poop_depth_dark_5_outline
                }
                4 -> {
                    consistencyStringId = findWidgetValue(ColorConsistencyDialogFragment.CONSISTENCY_STICKY)
                    consistencyValueString = getString(R.string.diaper_depth_sticky)
                    consistencyDrawableId = R.drawable.poop_depth_dark_6
                    uncheckedDrawableId = R.drawable.poop_depth_dark_6_outline
                }
                else -> {
                    consistencyDrawableId = R.drawable.poop_depth_light_empty
                    consistencyStringId = null
                    uncheckedDrawableId = R.drawable.poop_depth_light_checked
                    consistencyValueString = null
                }
            }

            // The outline layer is kept only for color 6 (white) or when no color is set
            if (color != 6 && color != 0) {
                uncheckedDrawableId = 0
            }

            // Without a color only the outline is shown
            if (color == 0) {
                consistencyDrawableId = 0
            }
        }

        // Examples: color 3 with consistency 5 drops the outline and shows only the well-formed
        // fill tinted red. Color 6 with consistency 5 keeps both layers, the fill tinted white
        // and the outline tinted default. Color 0 with consistency 5 keeps only the outline.
        val context = requireContext()

        // Update drawables
        val drawable = if (consistencyDrawableId != 0 && uncheckedDrawableId != 0) {
            val drawables = Array(2) { i ->
                getBoundedDrawable(context, if (i == 0) consistencyDrawableId else uncheckedDrawableId)
            }
            LayerDrawable(drawables).apply {
                applyTint(context, colorDrawableId, drawables[0])
                applyTint(context, R.color.tracking_color_default, drawables[1])
            }
        } else if (uncheckedDrawableId != 0) {
            getBoundedDrawable(context, uncheckedDrawableId).apply {
                applyTint(context, R.color.tracking_color_default, this)
            }
        } else if (consistencyDrawableId != 0) {
            getBoundedDrawable(context, consistencyDrawableId).apply {
                applyTint(context, colorDrawableId, this)
            }
        } else {
            null
        }

        iconView.setImageDrawable(drawable)

        // Update title
        val title = joinLabels(R.string.diaper_card_title, context, colorValueString, consistencyValueString)
        titleText.text = title
        // Update text
        val text = joinLabels(R.string.diaper_card_summary, context, colorStringId, consistencyStringId)
        summaryText.text = text

        // Uses the same mode test as onSaveSession, so the card is visible exactly for the types
        // whose color and consistency are kept on save.
        setSummaryVisible(mode == 2 || mode == 3)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned root to the container itself.
        val root = inflater.inflate(R.layout.fragment_diaper_entry, container, false)
        summaryContainer = root.findViewById(R.id.color_consistency_container)
        summaryText = root.findViewById(R.id.color_consistency)
        titleText = root.findViewById(R.id.mode_text)
        iconView = root.findViewById(R.id.mode_icon)
        radioGroup = root.findViewById(R.id.mode_radio_group)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        radioGroup.setOnCheckedChangeListener(RadioGroupListener(this, 4))

        summaryContainer.setOnClickListener(clickListener)

        val boundSession: BreastFeedingEvent
        // Only a fresh screen that is not editing creates a session and presets type 1; after
        // recreation or in edit mode the base's existing session is bound unchanged, so a restored
        // choice is not overwritten.
        if (savedInstanceState == null && !isEditingSession) {
            ensureSession()
            boundSession = session as BreastFeedingEvent
            boundSession.diaperType = 1
        } else {
            boundSession = session as BreastFeedingEvent
        }

        bindSession(boundSession)

        // The dialog is shown on childFragmentManager in onClick, so its result must be awaited on
        // the same manager; passing this as the lifecycle owner delivers results only while the
        // fragment is at least started.
        childFragmentManager.setFragmentResultListener(
            ColorConsistencyDialogFragment.EXTRA_COLOR_AND_CONSISTENCY,
            this,
            { _, result ->
                val colorValue =
                    result.getInt(ColorConsistencyDialogFragment.EXTRA_COLOR, 0)

                // A missing color or consistency key reads as 0, which updateSummaryViews treats
                // as no selection.
                val consistencyValue = result.getInt(
                    ColorConsistencyDialogFragment.EXTRA_CONSISTENCY, 0
                )

                // The picked values go into the entry, so that Save stores them.
                val entry = session as BreastFeedingEvent
                entry.color = colorValue
                entry.consistency = consistencyValue
                // Picking in the dialog changes the entry, so saving is enabled even when the
                // radio group was left untouched.
                updateSaveEnabled(true)

                // The current diaperType is passed rather than a fixed mode, so the card stays
                // visible only while type 2 or 3 is selected.
                updateSummaryViews(
                    entry.diaperType,
                    colorValue,
                    consistencyValue
                )
            })

        // Populate dynamic elements of the UI
        val languageTags = requireContext().getString(R.string.diaper_article_langs)
        // The loader arguments hold the diaper_article_langs string under TAGGING_WIDGET_ID_ARG,
        // the current account and an enabled flag.
        val args = Bundle(3)
        args.putString(TAGGING_WIDGET_ID_ARG, languageTags)
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, AccountUtil.getAccountInfo(requireContext()).account)
        args.putBoolean(IntentActions.EXTRA_ENABLED, true)

        // Its callbacks (DispatchingCallback kind 28) run on the project's loader manager.
        loader2.LoaderManager.getInstance(this).initLoader(8, args, taggingCallbacks)
    }

    /**
     * Saves widgetItems under the dialog's widget key; onCreate reads it back under the same key,
     * so the list survives recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(ColorConsistencyDialogFragment.EXTRA_WIDGETS_COLOR_AND_CONSISTENCY, widgetItems)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without saved state the field keeps its initial empty list; a saved bundle that lacks
        // the list also gives an empty list instead of null.
        if (savedInstanceState != null) {
            @Suppress("UNCHECKED_CAST")
            val saved = CommonUtils.getParcelableArrayListCompat(
                savedInstanceState,
                ColorConsistencyDialogFragment.EXTRA_WIDGETS_COLOR_AND_CONSISTENCY,
                ArticleMeta::class.java
            )
            widgetItems = saved ?: arrayListOf()
        }
    }

    override fun onClick(v: View) {
        // Only taps on the summary card open the dialog; every other view id goes to the base
        // class's handler.
        if (v.id == R.id.color_consistency_container) {
            val fragmentTag = ColorConsistencyDialogFragment.TAG
            // The tag lookup stops a second tap from stacking another dialog while one is already
            // attached to childFragmentManager.
            if (childFragmentManager.findFragmentByTag(fragmentTag) == null) {
                val args = Bundle(3)
                args.putParcelableArrayList(
                    ColorConsistencyDialogFragment.EXTRA_WIDGETS_COLOR_AND_CONSISTENCY,
                    widgetItems
                )
                val entry = session as BreastFeedingEvent
                // The dialog opens on the entry's current color and consistency, so reopening it
                // shows the last pick, including one not yet saved.
                args.putInt(ColorConsistencyDialogFragment.EXTRA_COLOR, entry.color)
                args.putInt(ColorConsistencyDialogFragment.EXTRA_CONSISTENCY, entry.consistency)
                args.putString(
                    ColorConsistencyDialogFragment.EXTRA_TRACKING_TACTICS,
                    if (isEditingSession) {
                        "edit"
                    } else {
                        "create"
                    }
                )
                ColorConsistencyDialogFragment().apply {
                    // A non-cancelable dialog is not dismissed by the back button or by an outside
                    // tap, so it closes only through its own controls.
                    isCancelable = false
                    arguments = args
                }.show(childFragmentManager, fragmentTag)
            }
        } else {
            super.onClick(v)
        }
    }

    companion object {
        /**
         * The argument key is prefixed with the class name so that it does not collide with other
         * keys in the same bundle.
         */
        @JvmField
        val TAGGING_WIDGET_ID_ARG = DiaperEntryFragment::class.java.name + ".TAGGING_WIDGET_ID"

        /**
         * Sets the bounds to the drawable's intrinsic size so each layer has a defined size; the
         * !! throws if the resource cannot be loaded.
         */
        private fun getBoundedDrawable(context: Context, drawableResId: Int): Drawable {
            val drawable = CommonUtils.getDrawableCompat(context, drawableResId)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return drawable
        }

        /**
         * With both labels non-empty, the format resource combines them, for example ("Red",
         * "Hard") becomes the formatted pair. Otherwise the non-empty one is returned alone:
         * ("Red", null) gives "Red" and ("", "Hard") gives "Hard". When both are empty label2 is
         * returned, which may be null or an empty string.
         */
        fun joinLabels(@StringRes fmtResId: Int, context: Context, label1: String?, label2: String?): String? {
            val joined: String?
            if (TextUtils.isEmpty(label1) || TextUtils.isEmpty(label2)) {
                joined = when {
                    TextUtils.isEmpty(label1) -> label2
                    else -> label1
                }
            } else {
                joined = context.getString(fmtResId, label1, label2)
            }
            return joined
        }

        /**
         * SRC_IN keeps the drawable's shape and alpha but replaces its color with the tint; color
         * id 0 removes any filter left from an earlier call.
         */
        private fun applyTint(context: Context, colorResId: Int, drawable: Drawable) {
            if (colorResId != 0) {
                drawable.colorFilter = PorterDuffColorFilter(
                    ColorResources.getColor(context, colorResId),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                drawable.clearColorFilter()
            }
        }
    }
}
