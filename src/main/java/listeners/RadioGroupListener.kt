package listeners

import android.widget.RadioGroup
import app.activity.BreastFeedingEvent
import com.zennezo.R
import com.zennezo.ui.feeding.DiaperEntryFragment

/**
 * A radio group's checked-change listener; kind picks the screen (target's type). Kind 4: the
 * diaper entry's mode (1 solid, 2 liquid, 3 both, 4 dry, as DiaperEntryFragment checks them): a
 * picked mode goes into the entry, the summary is redrawn for it, and a change enables Save.
 * Clearing the group (no button checked) changes nothing.
 */
class RadioGroupListener(private val target: Any, private val kind: Int) :
    RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (kind) {
            4 -> {
                val fragment = target as DiaperEntryFragment
                val mode = when (checkedId) {
                    R.id.mode_solid -> 1
                    R.id.mode_liquid -> 2
                    R.id.mode_both -> 3
                    R.id.mode_dry -> 4
                    else -> 0
                }
                if (mode != 0) {
                    fragment.ensureSession()
                    val entry = fragment.session as BreastFeedingEvent
                    if (entry.diaperType != mode) {
                        entry.diaperType = mode
                        fragment.updateSaveEnabled(true)
                    }
                    fragment.updateSummaryViews(mode, entry.color, entry.consistency)
                }
            }
            else -> throw IllegalArgumentException("No radio group listener of kind $kind")
        }
    }
}
