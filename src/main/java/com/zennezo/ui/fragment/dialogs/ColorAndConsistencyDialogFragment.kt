/*
 * Shows a dialog where the user picks one color and one consistency from two radio groups and sees
 * a tinted preview image plus optional text for each choice. The starting codes and a list of
 * WidgetLinkItem entries come from the arguments, or from saved state after recreation, under the
 * same keys. Each selection change turns the checked radio id into an integer code, then redraws
 * the image, tint, descriptions and button text styles from the current codes. Save posts both
 * codes as a fragment result under EXTRA_DIALOG_KEY_COLOR_AND_CONSISTENCY; Cancel closes without
 * posting anything.
 */
package com.zennezo.ui.fragment.dialogs

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResult
import com.qualalia.view.R
import com.zennezo.content.model.articles.WidgetLinkItem

/**
 * Holds the chosen codes in two Int fields that every redraw helper reads, so the radio groups,
 * the preview image and the returned result always reflect the same pair of values.
 */
class ColorAndConsistencyDialogFragment : BaseDialogFragment2() {

    /**
     * The argument keys and the saved-state keys are shared, which lets onViewCreated read either
     * Bundle the same way.
     */
    companion object {
        @JvmField
        val TAG: String = ColorAndConsistencyDialogFragment::class.java.name

        @JvmField
        val EXTRA_DIALOG_COLOR: String = "$TAG.COLOR"

        @JvmField
        val EXTRA_DIALOG_CONSISTENCY: String = "$TAG.CONSISTENCY"

        @JvmField
        val EXTRA_WIDGETS_COLOR_AND_CONSISTENCY: String = "$TAG.WIDGETS_COLOR_AND_CONSISTENCY"

        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_AND_CONSISTENCY = "$TAG.COLOR_AND_CONSISTENCY"

        /**
         * Unlike the other keys, these are not Bundle keys. They are matched against
         * WidgetLinkItem.title to find the description text for each color or consistency.
         */
        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_YELLOW_DESCRIPTION = "col-yellow"

        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_BROWN_DESCRIPTION = "col-brown"

        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_BLACK_DESCRIPTION = "col-black"

        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_GREEN_DESCRIPTION = "col-green"

        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_RED_DESCRIPTION = "col-red"

        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_ORANGE_DESCRIPTION = "col-orange"

        @JvmField
        val EXTRA_DIALOG_KEY_COLOR_WHITE_DESCRIPTION = "col-white"

        @JvmField
        val EXTRA_DIALOG_KEY_CONSISTENCY_MUSHY_DESCRIPTION = "con-mushy"

        @JvmField
        val EXTRA_DIALOG_KEY_CONSISTENCY_SOFT_DESCRIPTION = "con-soft"

        @JvmField
        val EXTRA_DIALOG_KEY_CONSISTENCY_WELL_FORMED_DESCRIPTION = "con-well_formed"

        @JvmField
        val EXTRA_DIALOG_KEY_CONSISTENCY_STICKY_DESCRIPTION = "con-sticky"

        @JvmField
        val EXTRA_DIALOG_KEY_CONSISTENCY_WATERY_DESCRIPTION = "con-watery"

        @JvmField
        val EXTRA_DIALOG_KEY_CONSISTENCY_HARD_DESCRIPTION = "con-hard"

        @JvmField
        val EXTRA_DIALOG_KEY_CONSISTENCY_CHALKY_DESCRIPTION = "con-chalky"

        /**
         * The caller's Bundle should hold the two Int codes and the WidgetLinkItem list under the
         * EXTRA_ keys. A missing code reads as 0, meaning none.
         */
        @JvmStatic
        fun getInstance(args: Bundle): ColorAndConsistencyDialogFragment {
            val f = ColorAndConsistencyDialogFragment()
            // Back presses and outside touches do not close the dialog, so it only closes through
            // the Cancel or Save buttons.
            f.isCancelable = false
            f.arguments = args

            return f
        }
    }

    private lateinit var actionLeft: TextView
    private lateinit var actionRight: TextView
    private lateinit var colorDescription: TextView
    private lateinit var consistencyDescription: TextView
    private lateinit var radioGroupColor: RadioGroup
    private lateinit var radioGroupConsistency: RadioGroup
    private lateinit var poopImage: ImageView

    /**
     * Assigned in onViewCreated before any radio check runs, because findWidgetDescription reads
     * it from the check handlers.
     */
    private lateinit var colorAndDescriptionWidgetItems: ArrayList<WidgetLinkItem>
    /**
     * Holds codes 0 to 7 as listed beside onConsistencyChecked and onColorChecked. These values
     * are the ones saved, restored and returned.
     */
    private var consistency = 0
    private var color = 0


    override fun getLayoutRes(): Int {
        return R.layout.dialogfragment_add_stool_description
    }

    override fun getType(): Dialogs {
        return Dialogs.ALERT_DIALOG
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to the container, so the dialog framework
        // can place the returned view itself.
        val view = inflater.inflate(layoutRes, container, false)

        actionLeft = view.findViewById(com.comscore.R.id.left)
        actionRight = view.findViewById(com.comscore.R.id.right)
        colorDescription = view.findViewById(R.id.color_description)
        consistencyDescription = view.findViewById(R.id.consistency_description)
        radioGroupColor = view.findViewById(R.id.radio_group_diapers_colors)
        radioGroupConsistency = view.findViewById(R.id.radio_group_diapers_consistency)
        poopImage = view.findViewById(R.id.imgv_poop)

        return view
    }

    /**
     * Writes the current codes and the list under the same keys the arguments use, so recreation
     * picks up the user's latest picks instead of the initial values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putInt(EXTRA_DIALOG_COLOR, color)
            putInt(EXTRA_DIALOG_CONSISTENCY, consistency)
            putParcelableArrayList(
                EXTRA_WIDGETS_COLOR_AND_CONSISTENCY,
                colorAndDescriptionWidgetItems
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state is used only after recreation. On first creation the arguments supply the
        // initial codes and list.
        val savedInstanceState = savedInstanceState ?: requireArguments()

        color = savedInstanceState.getInt(EXTRA_DIALOG_COLOR)
        consistency = savedInstanceState.getInt(EXTRA_DIALOG_CONSISTENCY)
        // The list must be present in the chosen Bundle, because the cast to a non-null ArrayList
        // fails when getParcelableArrayList returns null.
        colorAndDescriptionWidgetItems =
            savedInstanceState.getParcelableArrayList<WidgetLinkItem>(
                EXTRA_WIDGETS_COLOR_AND_CONSISTENCY
            ) as ArrayList<WidgetLinkItem>

        actionLeft.setText(android.R.string.cancel)
        actionRight.setText(R.string.save)

        actionLeft.setOnClickListener(onClickListener)
        actionRight.setOnClickListener(onClickListener)
        // The listeners are attached before the check calls below, so the initial selection runs
        // the same handlers that draw the image, tint, descriptions and styles.
        radioGroupColor.setOnCheckedChangeListener { group, checkedId ->
            onColorChecked(group, checkedId)
        }
        radioGroupConsistency.setOnCheckedChangeListener { group, checkedId ->
            onConsistencyChecked(group, checkedId)
        }

        // A code outside 1 to 7 maps to -1, which asks the RadioGroup to clear its selection.
        // Color is checked first while consistency still holds its restored value.
        radioGroupColor.check(getColorId(color))
        radioGroupConsistency.check(getConsistencyId(consistency))
    }

    private val onClickListener: View.OnClickListener =
        View.OnClickListener { v -> onActionClick(v) }

    /**
     * Buttons are told apart by view id because both share one listener.
     */
    private fun onActionClick(v: View) {
        when (v.id) {
            com.comscore.R.id.left -> dismiss()
            com.comscore.R.id.right -> {
                // Only the two codes are returned. The WidgetLinkItem list stays inside the
                // dialog.
                val result = Bundle().apply {
                    putInt(EXTRA_DIALOG_COLOR, color)
                    putInt(EXTRA_DIALOG_CONSISTENCY, consistency)
                }
                // A listener registered on the parent FragmentManager under this key receives the
                // Bundle. Because it is posted before dismiss, a Save always delivers a result.
                setFragmentResult(EXTRA_DIALOG_KEY_COLOR_AND_CONSISTENCY, result)
                dismiss()
            }
        }
    }

    // Color codes: 0 none, 1 yellow, 2 orange, 3 red, 4 green, 5 brown, 6 white, 7 black
    private fun onColorChecked(group: RadioGroup, checkedId: Int) {
        val colorId: Int
        when (checkedId) {
            R.id.color_black -> {
                color = 7
                colorId = R.color.diaper_color_black
            }
            R.id.color_brown -> {
                color = 5
                colorId = R.color.diaper_color_brown
            }
            R.id.color_green -> {
                color = 4
                colorId = R.color.diaper_color_green
            }
            R.id.color_orange -> {
                color = 2
                colorId = R.color.diaper_color_orange
            }
            R.id.color_red -> {
                color = 3
                colorId = R.color.diaper_color_red
            }
            R.id.color_white -> {
                color = 6
                colorId = R.color.diaper_color_white
            }
            R.id.color_yellow -> {
                color = 1
                colorId = R.color.diaper_color_yellow
            }
            else -> {
                color = 0
                colorId = R.color.diaper_color_unknown
            }
        }
        // The consistency description and the image are refreshed here as well, because the image
        // choice depends on whether a color is set. For example, going from color 0 to 3 with
        // consistency 1 swaps the bordered soft image for the filled one.
        updatePoopTint(colorId)
        updateColorDescription(color)
        updateConsistencyDescription(consistency)
        updatePoopImage(color, consistency)
        updateColorStyles()
    }

    // Consistency codes: 0 none, 1 soft, 2 mushy, 3 hard, 4 sticky, 5 well formed, 6 watery, 7 chalky
    private fun onConsistencyChecked(group: RadioGroup, checkedItem: Int) {
        when (checkedItem) {
            R.id.consistency_chalky -> consistency = 7
            R.id.consistency_hard -> consistency = 3
            R.id.consistency_mushy -> consistency = 2
            R.id.consistency_soft -> consistency = 1
            R.id.consistency_sticky -> consistency = 4
            R.id.consistency_watery -> consistency = 6
            R.id.consistency_well_formed -> consistency = 5
            else -> consistency = 0
        }
        // A change of consistency does not affect the tint or the color text, so only these three
        // views are redrawn.
        updateConsistencyStyles()
        updatePoopImage(color, consistency)
        updateConsistencyDescription(consistency)
    }

    /**
     * Every child of the group must be a RadioButton, or the cast fails. The checked button gets
     * one text appearance and all the others get the second one.
     */
    private fun updateRadioButtonStyles(radioGroup: RadioGroup) {
        val count = radioGroup.childCount
        for (i in 0 until count) {
            val radioButton = radioGroup.getChildAt(i) as RadioButton
            if (radioButton.isChecked) {
                radioButton.setTextAppearance(R.style.WTETextAppearance5_Subtitle2_Neutral1)
            } else {
                radioButton.setTextAppearance(R.style.WTETextAppearance5_Subtitle26_Neutral15)
            }
        }
    }

    /**
     * Returns the description of the first item whose title equals the key, or an empty string
     * when no item matches. An empty result makes the caller hide the description view.
     */
    private fun findWidgetDescription(description: String): String {
        return colorAndDescriptionWidgetItems.find { it.title == description }
            ?.let { it.description.toString() } ?: ""
    }

    /**
     * Maps the color code to a lookup key and a color resource. Code 0 or any unknown code yields
     * null text and the unknown tint.
     */
    private fun updateColorDescription(color: Int) {
        var colorId: Int
        val desc: CharSequence?
        when (color) {
            1 -> {
                desc = findWidgetDescription(EXTRA_DIALOG_KEY_COLOR_YELLOW_DESCRIPTION)
                colorId = R.color.diaper_color_yellow
            }
            2 -> {
                desc = findWidgetDescription(EXTRA_DIALOG_KEY_COLOR_ORANGE_DESCRIPTION)
                colorId = R.color.diaper_color_orange
            }
            3 -> {
                desc = findWidgetDescription(EXTRA_DIALOG_KEY_COLOR_RED_DESCRIPTION)
                colorId = R.color.diaper_color_red
            }
            4 -> {
                desc = findWidgetDescription(EXTRA_DIALOG_KEY_COLOR_GREEN_DESCRIPTION)
                colorId = R.color.diaper_color_green
            }
            5 -> {
                desc = findWidgetDescription(EXTRA_DIALOG_KEY_COLOR_BROWN_DESCRIPTION)
                colorId = R.color.diaper_color_brown
            }
            6 -> {
                desc = findWidgetDescription(EXTRA_DIALOG_KEY_COLOR_WHITE_DESCRIPTION)
                colorId = R.color.diaper_color_white
            }
            7 -> {
                desc = findWidgetDescription(EXTRA_DIALOG_KEY_COLOR_BLACK_DESCRIPTION)
                colorId = R.color.diaper_color_black
            }
            else -> {
                colorId = R.color.diaper_color_unknown
                desc = null
            }
        }
        // Applies the same color resource that onColorChecked already chose for this code, so
        // calling the two in sequence leaves one consistent tint.
        updatePoopTint(colorId)
        colorDescription.text = desc
        // The view is hidden both for no color and for a color whose key has no matching item or
        // has empty text.
        colorDescription.visibility =
            if (desc == null || desc.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Works like updateColorDescription but leaves the tint alone. Code 0 or an unknown code hides
     * the text.
     */
    private fun updateConsistencyDescription(consistency: Int) {
        val desc: CharSequence?
        when (consistency) {
            1 -> desc = findWidgetDescription(
                EXTRA_DIALOG_KEY_CONSISTENCY_SOFT_DESCRIPTION
            )
            2 -> desc = findWidgetDescription(
                EXTRA_DIALOG_KEY_CONSISTENCY_MUSHY_DESCRIPTION
            )
            3 -> desc = findWidgetDescription(
                EXTRA_DIALOG_KEY_CONSISTENCY_HARD_DESCRIPTION
            )
            4 -> desc = findWidgetDescription(
                EXTRA_DIALOG_KEY_CONSISTENCY_STICKY_DESCRIPTION
            )
            5 -> desc = findWidgetDescription(
                EXTRA_DIALOG_KEY_CONSISTENCY_WELL_FORMED_DESCRIPTION
            )
            6 -> desc = findWidgetDescription(
                EXTRA_DIALOG_KEY_CONSISTENCY_WATERY_DESCRIPTION
            )
            7 -> desc = findWidgetDescription(
                EXTRA_DIALOG_KEY_CONSISTENCY_CHALKY_DESCRIPTION
            )
            else -> desc = null
        }

        consistencyDescription.text = desc
        consistencyDescription.visibility =
            if (desc == null || desc.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun updatePoopTint(@ColorRes colorId: Int) {
        // SRC_IN paints the chosen color over the image's non-transparent pixels, so the
        // drawable's shape is kept while its colors are replaced.
        poopImage.setColorFilter(ContextCompat.getColor(requireContext(), colorId), PorterDuff.Mode.SRC_IN)
    }

    private fun updateConsistencyStyles() {
        updateRadioButtonStyles(radioGroupConsistency)
    }

    private fun updateColorStyles() {
        updateRadioButtonStyles(radioGroupColor)
    }

    @IdRes
    private fun getColorId(color: Int): Int {
        // Returns -1 for code 0 or any unmapped code. check(-1) then clears the group instead of
        // selecting a button.
        var selectId = -1
        when (color) {
            1 -> selectId = R.id.color_yellow
            2 -> selectId = R.id.color_orange
            3 -> selectId = R.id.color_red
            4 -> selectId = R.id.color_green
            5 -> selectId = R.id.color_brown
            6 -> selectId = R.id.color_white
            7 -> selectId = R.id.color_black
        }
        return selectId
    }

    @IdRes
    private fun getConsistencyId(consistency: Int): Int {
        // Mirrors getColorId, with codes taken from the list beside onConsistencyChecked.
        var selectId = -1
        when (consistency) {
            1 -> selectId = R.id.consistency_soft
            2 -> selectId = R.id.consistency_mushy
            3 -> selectId = R.id.consistency_hard
            4 -> selectId = R.id.consistency_sticky
            5 -> selectId = R.id.consistency_well_formed
            6 -> selectId = R.id.consistency_watery
            7 -> selectId = R.id.consistency_chalky
        }
        return selectId
    }

    // Bordered images are shown while no color is chosen
    private fun updatePoopImage(color: Int, consistency: Int) {
        // The default is the filled well-formed image. It stays in place for consistency 5 with a
        // color set, and for an unknown consistency with a color set. For example, consistency 0
        // with color 3 shows this filled image, while consistency 0 with color 0 shows the unknown
        // image.
        var imageId = R.drawable.ic_diaper_consistency_well_formed_filled
        when (consistency) {
            1 -> imageId = if (color == 0)
                R.drawable.ic_diaper_consistency_soft_bordered
            else
                R.drawable.ic_diaper_consistency_soft_filled
            2 -> imageId = if (color == 0)
                R.drawable.ic_diaper_consistency_mushy_bordered
            else
                R.drawable.ic_diaper_consistency_mushy_filled
            3 -> imageId = if (color == 0)
                R.drawable.ic_diaper_consistency_hard_bordered
            else
                R.drawable.ic_diaper_consistency_hard_filled
            4 -> imageId = if (color == 0)
                R.drawable.ic_diaper_consistency_sticky_bordered
            else
                R.drawable.ic_diaper_consistency_sticky_filled
            5 -> if (color == 0) {
                imageId = R.drawable.ic_diaper_consistency_well_formed_bordered
            }
            6 -> imageId = if (color == 0)
                R.drawable.ic_diaper_consistency_watery_bordered
            else
                R.drawable.ic_diaper_consistency_watery_filled
            7 -> imageId = if (color == 0)
                R.drawable.ic_diaper_consistency_chalky_bordered
            else
                R.drawable.ic_diaper_consistency_chalky_filled
            else -> if (color == 0) {
                imageId = R.drawable.ic_diaper_consistency_unknown
            }
        }
        poopImage.setImageResource(imageId)
    }
}
