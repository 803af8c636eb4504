/*
 * Turns a checked radio-button id into a numeric code stored on the dialog fragment, then redraws
 * the views that depend on it. Colour ids map to codes 1–7, consistency ids map to codes 1–7, and
 * any other id maps to 0. Both branches end by calling updatePoopImage with the current colour and
 * consistency codes, so the picture follows the latest pair. The colour branch calls
 * requireContext, so it needs the fragment to be attached.
 */
package app.dialog2

import android.graphics.PorterDuff
import android.view.View
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.zennezo.R

/**
 * Handles stool colour (kind 0) and consistency (any other kind) radio-group
 * selections by refreshing the poop image tint, the colour description,
 * the consistency description and the radio button styles.
 */
class ColorChoiceListener(
    val owner: ColorConsistencyDialogFragment,
    val kind: Int
) : RadioGroup.OnCheckedChangeListener {

    /**
     * Kind 0 handles the colour group, and every other kind handles the consistency group.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (kind) {
            0 -> {
                // Every branch below assigns colorRes, so it is always set before the first tint
                // call reads it.
                var colorRes: Int
                // Example: rd_green gives colorId 4 with color_green. An id that matches no
                // colour, such as -1 when the group is cleared, gives 0 with color_normal.
                owner.colorId = when (checkedId) {
                    R.id.rd_yellow -> {
                        colorRes = R.color.color_yellow
                        1
                    }
                    R.id.rd_orange -> {
                        colorRes = R.color.color_orange
                        2
                    }
                    R.id.rd_red -> {
                        colorRes = R.color.color_red
                        3
                    }
                    R.id.rd_green -> {
                        colorRes = R.color.color_green
                        4
                    }
                    R.id.rd_brown -> {
                        colorRes = R.color.color_brown
                        5
                    }
                    R.id.rd_white -> {
                        colorRes = R.color.color_white
                        6
                    }
                    R.id.rd_black -> {
                        colorRes = R.color.color_black
                        7
                    }
                    else -> {
                        colorRes = R.color.color_normal
                        0
                    }
                }

                //Update new poop image for selected radio.
                owner.poopImage.setColorFilter(
                    ContextCompat.getColor(owner.requireContext(), colorRes),
                    PorterDuff.Mode.SRC_IN
                )

                // Resolves the colour a second time from the stored colorId, using the same
                // code-to-colour pairs as above, and looks up its description. Code 0 gives a null
                // description, so the text view below is hidden.
                val description = when (owner.colorId) {
                    1 -> {
                        colorRes = R.color.color_yellow
                        owner.findDescription(ColorConsistencyDialogFragment.COLOR_YELLOW)
                    }
                    2 -> {
                        colorRes = R.color.color_orange
                        owner.findDescription(ColorConsistencyDialogFragment.COLOR_ORANGE)
                    }
                    3 -> {
                        colorRes = R.color.color_red
                        owner.findDescription(ColorConsistencyDialogFragment.COLOR_RED)
                    }
                    4 -> {
                        colorRes = R.color.color_green
                        owner.findDescription(ColorConsistencyDialogFragment.COLOR_GREEN)
                    }
                    5 -> {
                        colorRes = R.color.color_brown
                        owner.findDescription(ColorConsistencyDialogFragment.COLOR_BROWN)
                    }
                    6 -> {
                        colorRes = R.color.color_white
                        owner.findDescription(ColorConsistencyDialogFragment.COLOR_WHITE)
                    }
                    7 -> {
                        colorRes = R.color.color_black
                        owner.findDescription(ColorConsistencyDialogFragment.COLOR_BLACK)
                    }
                    else -> {
                        colorRes = R.color.color_normal
                        null
                    }
                }

                //Re-apply the tint for the resolved colour.
                owner.poopImage.setColorFilter(
                    ContextCompat.getColor(owner.requireContext(), colorRes),
                    PorterDuff.Mode.SRC_IN
                )

                //Show description.
                owner.colorDescription.text = description

                //Show text view if colour description is present.
                owner.colorDescription.visibility =
                    if (!description.isNullOrEmpty()) View.VISIBLE else View.GONE

                //Show consistency description.
                owner.showConsistencyDescription(owner.consistencyId)

                //Update pic change if necessary.
                owner.updatePoopImage(owner.colorId, owner.consistencyId)

                //Update radio buttons.
                ColorConsistencyDialogFragment.updateRadioButtonStyles(owner.radioGroupColor)
            }
            else -> {
                // Example: R.id.mushy stores 4. An unmatched id, including -1 when the group is
                // cleared, stores 0. The colour code is left unchanged.
                owner.consistencyId = when (checkedId) {
                    R.id.seedy -> 1
                    R.id.solid -> 2
                    R.id.lumpy -> 3
                    R.id.mushy -> 4
                    R.id.soupy -> 5
                    R.id.liquid -> 6
                    R.id.mucusy -> 7
                    else -> 0
                }

                //Update radio buttons.
                ColorConsistencyDialogFragment.updateRadioButtonStyles(owner.radioGroupConsistency)

                //Update pic if necessary.
                owner.updatePoopImage(owner.colorId, owner.consistencyId)

                //Show description.
                owner.showConsistencyDescription(owner.consistencyId)
            }

        }
    }
}
