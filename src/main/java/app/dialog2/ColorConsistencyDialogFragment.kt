package app.dialog2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.dialog.DialogTrackingDelegate
import app.feeding.tooltip.ClickHandler
import app.tracking4.TrackedScreen
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import content.articles.ArticleMeta

/**
 * Lets the user pick the stool colour and consistency of a diaper entry. The picked values go back
 * to the diaper screen as a fragment result under [EXTRA_COLOR_AND_CONSISTENCY] when Save is
 * tapped; Cancel closes without a result. The description of each choice comes from the widget
 * items the screen passes in ([EXTRA_WIDGETS_COLOR_AND_CONSISTENCY]), matched by name.
 *
 * Colour codes: 0 none, 1 yellow, 2 orange, 3 red, 4 green, 5 brown, 6 white, 7 black.
 * Consistency codes: 0 none, 1 soft, 2 mushy, 3 hard, 4 sticky, 5 well formed, 6 watery, 7 chalky.
 */
class ColorConsistencyDialogFragment : DialogBase() {

    var colorId = 0
    var consistencyId = 0

    lateinit var poopImage: ImageView
    lateinit var colorDescription: TextView
    lateinit var consistencyDescription: TextView
    lateinit var radioGroupColor: RadioGroup
    lateinit var radioGroupConsistency: RadioGroup

    /**
     * Both are set in onViewCreated, and onSaveInstanceState reads them.
     */
    lateinit var trackable: DialogTrackingDelegate
    private lateinit var dialogTracker: DialogTrackingManagerDelegate

    private var widgetItems = arrayListOf<ArticleMeta>()

    override fun getType(): Int {
        return 36
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_color_consistency
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_COLOR, colorId)
        outState.putInt(EXTRA_CONSISTENCY, consistencyId)
        outState.putParcelableArrayList(EXTRA_WIDGETS_COLOR_AND_CONSISTENCY, widgetItems)
        trackable.screenId.saveState(outState)
        trackable.pageViewId.saveState(outState)
        outState.putBoolean("DialogTrackingManagerDelegate.IS_TRACKED", dialogTracker.tracked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins over the arguments; both carry the same keys.
        val state = savedInstanceState ?: requireArguments()
        colorId = state.getInt(EXTRA_COLOR, 0)
        consistencyId = state.getInt(EXTRA_CONSISTENCY, 0)
        @Suppress("UNCHECKED_CAST")
        val items = CommonUtils.getParcelableArrayListCompat(state,
            EXTRA_WIDGETS_COLOR_AND_CONSISTENCY, ArticleMeta::class.java)
        widgetItems = items ?: arrayListOf()

        poopImage = view.findViewById(R.id.imgv_poop)
        colorDescription = view.findViewById(R.id.color_description)
        consistencyDescription = view.findViewById(R.id.consistency_description)
        radioGroupColor = view.findViewById(R.id.radio_group_diapers_colors)
        radioGroupConsistency = view.findViewById(R.id.radio_group_diapers_consistency)

        val buttonListener = ClickHandler(this, 11)
        view.findViewById<View>(R.id.duration_reset).setOnClickListener(buttonListener)
        view.findViewById<View>(R.id.duration_set).setOnClickListener(buttonListener)

        // The picture and descriptions are drawn for the values as given; checking the radio
        // buttons below then runs the same listeners as a tap. A code of 0 checks nothing.
        updatePoopImage(colorId, consistencyId)
        showConsistencyDescription(consistencyId)
        radioGroupColor.setOnCheckedChangeListener(ColorChoiceListener(this, 0))
        radioGroupConsistency.setOnCheckedChangeListener(ColorChoiceListener(this, 1))
        radioGroupColor.check(COLOR_BUTTONS.getOrElse(colorId) { View.NO_ID })
        radioGroupConsistency.check(CONSISTENCY_BUTTONS.getOrElse(consistencyId) { View.NO_ID })
        updateRadioButtonStyles(radioGroupColor)
        updateRadioButtonStyles(radioGroupConsistency)

        trackable = DialogTrackingDelegate(this, savedInstanceState, STOOL_DESCRIPTION)
        // The tactic tells whether the dialog was opened for a new entry or an edit.
        val tactic = requireArguments().getString(EXTRA_TRACKING_TACTICS) ?: "create"
        // Throws when no host implements TrackedScreen.
        val screen = CommonUtils.requireCallbackHost(this, TrackedScreen::class.java)!!
        dialogTracker = DialogTrackingManagerDelegate(this, savedInstanceState, trackable, screen,
            TrackableScreenAction(this, tactic))
        lifecycle.addObserver(dialogTracker.lifecycleObserver)
    }

    /**
     * The note of the first widget item with this name; "" when there is none.
     */
    fun findDescription(name: String): String {
        return widgetItems.find { it.name == name }?.note ?: ""
    }

    /**
     * An empty description, or code 0, hides the text.
     */
    fun showConsistencyDescription(consistency: Int) {
        val description = CONSISTENCY_KEYS.getOrNull(consistency)?.let { findDescription(it) }
        consistencyDescription.text = description
        consistencyDescription.visibility =
            if (!description.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The shape shows the consistency: outlined while no colour is picked, filled (and tinted by
     * the colour listener) once one is. With no consistency the empty shape shows.
     */
    fun updatePoopImage(color: Int, consistency: Int) {
        val imageId = if (consistency in 1..7) {
            if (color == 0) OUTLINE_IMAGES[consistency] else FILLED_IMAGES[consistency]
        } else {
            R.drawable.poop_depth_light_empty
        }
        poopImage.setImageResource(imageId)
    }

    companion object {
        @JvmField
        val TAG: String = ColorConsistencyDialogFragment::class.java.name

        @JvmField
        val EXTRA_COLOR = "$TAG.COLOR"

        @JvmField
        val EXTRA_CONSISTENCY = "$TAG.CONSISTENCY"

        @JvmField
        val EXTRA_WIDGETS_COLOR_AND_CONSISTENCY = "$TAG.WIDGETS_COLOR_AND_CONSISTENCY"

        @JvmField
        val EXTRA_TRACKING_TACTICS = "$TAG.TRACKING_TACTICS"

        /** The fragment result key of the picked colour and consistency. */
        @JvmField
        val EXTRA_COLOR_AND_CONSISTENCY = "$TAG.COLOR_AND_CONSISTENCY"

        // Names of the widget items that describe each choice.
        const val COLOR_YELLOW = "col-yellow"
        const val COLOR_ORANGE = "col-orange"
        const val COLOR_RED = "col-red"
        const val COLOR_GREEN = "col-green"
        const val COLOR_BROWN = "col-brown"
        const val COLOR_WHITE = "col-white"
        const val COLOR_BLACK = "col-black"
        const val CONSISTENCY_SOFT = "con-soft"
        const val CONSISTENCY_MUSHY = "con-mushy"
        const val CONSISTENCY_HARD = "con-hard"
        const val CONSISTENCY_STICKY = "con-sticky"
        const val CONSISTENCY_WELL_FORMED = "con-well_formed"
        const val CONSISTENCY_WATERY = "con-watery"
        const val CONSISTENCY_CHALKY = "con-chalky"

        /** Any tracking type other than select child is the stool description screen. */
        private const val STOOL_DESCRIPTION = 1

        private val CONSISTENCY_KEYS = arrayOf(null, CONSISTENCY_SOFT, CONSISTENCY_MUSHY,
            CONSISTENCY_HARD, CONSISTENCY_STICKY, CONSISTENCY_WELL_FORMED, CONSISTENCY_WATERY,
            CONSISTENCY_CHALKY)

        // Indexed by code, in the order ColorChoiceListener gives the codes.
        private val COLOR_BUTTONS = intArrayOf(View.NO_ID, R.id.rd_yellow, R.id.rd_orange,
            R.id.rd_red, R.id.rd_green, R.id.rd_brown, R.id.rd_white, R.id.rd_black)
        private val CONSISTENCY_BUTTONS = intArrayOf(View.NO_ID, R.id.seedy, R.id.solid,
            R.id.lumpy, R.id.mushy, R.id.soupy, R.id.liquid, R.id.mucusy)

        // The diaper screen's shapes for each consistency code.
        private val FILLED_IMAGES = intArrayOf(0, R.drawable.poop_depth_dark_1,
            R.drawable.poop_depth_dark_3, R.drawable.poop_depth_dark_0, R.drawable.poop_depth_dark_6,
            R.drawable.poop_depth_dark_2, R.drawable.poop_depth_dark_4, R.drawable.poop_depth_dark_5)
        private val OUTLINE_IMAGES = intArrayOf(0, R.drawable.poop_depth_dark_1_outline,
            R.drawable.poop_depth_dark_3_outline, R.drawable.poop_depth_dark_0_outline,
            R.drawable.poop_depth_dark_6_outline, R.drawable.poop_depth_dark_2_outline,
            R.drawable.poop_depth_dark_4_outline, R.drawable.poop_depth_dark_5_outline)

        /**
         * The checked button gets the strong text style, the others the muted one. Every child of
         * the group must be a RadioButton.
         */
        @JvmStatic
        fun updateRadioButtonStyles(group: RadioGroup) {
            for (i in 0 until group.childCount) {
                val button = group.getChildAt(i) as RadioButton
                button.setTextAppearance(
                    if (button.isChecked) R.style.WTETextAppearance5_Subtitle2_Neutral1
                    else R.style.WTETextAppearance5_Subtitle26_Neutral15
                )
            }
        }
    }
}
