/*
 * Changes how a choice list writes selections into a FilterState, depending on variant.
 */
package app.adapter2

import android.content.Context
import com.zennezo.ui.feeding.FilterState

public class StateTextAdapter(
    context: Context,
    entries: Array<Int>,
    values: Array<Int>,
    appliedState: FilterState,
    private val variant: Int
) : ChoiceAdapter(context, entries, values, appliedState) {

    override fun applyState(
        state: FilterState,
        which: Int,
        text: String,
        isChecked: Boolean
    ) {
        // The base update always runs first. Only variant 1 adds anything after it, and every
        // other value leaves the work entirely to ChoiceAdapter.
        when(variant) {
            1 -> {
                super.applyState(state, which, text, isChecked)
                // The second choice also toggles flag 2
                if (which == 1) {
                    // Flag 2 follows isChecked, so unchecking choice 1 clears it as well.
                    state.setFlag(2, isChecked)
                }

            }
            else -> {
                super.applyState(state, which, text, isChecked)
            }
        }
    }
}
