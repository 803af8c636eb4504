package listeners

import android.os.Bundle
import android.widget.RadioGroup
import androidx.loader.app.LoaderManager
import app.consent.util.IntentActions
import app.activity.BreastFeedingEvent
import com.zennezo.R
import com.zennezo.ui.feeding.DiaperEntryFragment
import com.zennezo.ui.fragment.HealingDetailFragment

/**
 * A radio group's checked-change listener; kind picks the screen (target's type). Kind 4: the
 * diaper entry's mode (1 solid, 2 liquid, 3 both, 4 dry, as DiaperEntryFragment checks them): a
 * picked mode goes into the entry, the summary is redrawn for it, and a change enables Save.
 * Clearing the group (no button checked) changes nothing. Kind 5: HealingDetailFragment's healing stage.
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
            5 -> {
                // HealingDetailFragment's healing stage, as its updateViewState checks it (0
                // miscarriage unknown, 1 other, 3 pregnant again): a newly picked stage is sent
                // through loader 0 (MultiCallbacks kind 9) with a copy of the record, the same way
                // the screen's disable request uses loader 1. Re-checking the saved stage, or a
                // pick while loader 0 or 1 runs, sends nothing.
                val fragment = target as HealingDetailFragment
                val type = when (checkedId) {
                    R.id.miscarriage_unknown_radio -> 0
                    R.id.other_radio -> 1
                    R.id.pregnant_again_radio -> 3
                    else -> -1
                }
                val lm = LoaderManager.getInstance(fragment)
                if (type != -1 && type != fragment.getCurrentRequest().getHealingStage() &&
                    lm.getLoader<Any>(0) == null && lm.getLoader<Any>(1) == null
                ) {
                    try {
                        val args = Bundle(3)
                        args.putParcelable(HealingDetailFragment.RECORD_EXTRA, fragment.getRecord().copy())
                        args.putParcelable(IntentActions.ACCOUNT_EXTRA, fragment.presenter.getAuthState().account)
                        args.putInt(HealingDetailFragment.HEALING_TYPE_EXTRA, type)
                        lm.initLoader(0, args, fragment.loaderCallbacks)
                    } catch (ignored: IllegalStateException) {
                        // No active record: nothing to send.
                    }
                }
            }
            else -> throw IllegalArgumentException("No radio group listener of kind $kind")
        }
    }
}
