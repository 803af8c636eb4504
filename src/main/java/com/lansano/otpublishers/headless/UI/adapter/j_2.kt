package com.lansano.otpublishers.headless.UI.adapter

import android.view.View
import app.consent.SymptomChipsView
import com.lansano.otpublishers.headless.UI.fragment.d_2
import com.zennezo.ui.feeding.JournalSymptomsFragment
import com.zennezo.ui.feeding.Symptom
import com.zennezo.ui.feeding.SymptomCheckItem

/**
 * A click listener that one screen creates (the consent SDK's package holds no such class); [kind]
 * tells its role. Kind 3 is the remove button of a selected symptom's chip ([SymptomChipsView] of
 * JournalSymptomsFragment; [c] the chips, [d] the symptom): the symptom is unselected as its
 * checked row would be, and the screen's selection push drops the chip.
 */
class j_2(
    @JvmField val kind: Int,
    @JvmField val a: Any?,
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            3 -> {
                val chips = c as SymptomChipsView
                val symptom = d as Symptom
                val fragment = (chips.source as d_2).b as JournalSymptomsFragment
                val adapter = fragment.adapter ?: return
                // Every row of this symptom is unchecked, as in SymptomViewHolder2.
                for (entry in adapter.items) {
                    if (entry is SymptomCheckItem && (entry.value as Symptom?)?.id == symptom.id) {
                        entry.isChecked = false
                    }
                }
                adapter.selectionState.setItemSelected(symptom.id, false)
                fragment.pushSelectedIds()
                adapter.notifyDataSetChanged()
            }
            else -> throw UnsupportedOperationException("No click role for kind $kind")
        }
    }
}
