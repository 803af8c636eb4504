/*
 * Records what the consent screen offered and chose. It adds one checkbox item per configured
 * checkbox, in config order, and then one button item for the submit button with its legal text. A
 * null config yields an empty snapshot.
 */
package com.zennezo.consent.inappconsent.snapshot

import com.zennezo.consent.inappconsent.ConsentConfig
import com.zennezo.consent.inappconsent.InAppConsentViewController

object SnapshotBuilder {
    @JvmStatic
    fun build(cfg: ConsentConfig?, state: InAppConsentViewController.State): ConsentSnapshot {
        val snapshot = ConsentSnapshot()
        if (cfg != null) {
            for (item in cfg.checkboxes) {
                snapshot.add(
                    SnapshotItem.fromCheckbox(
                        if (state.isChecked(item.id, item.isChecked)) {
                            item.consentTypesChecked
                        } else {
                            item.consentTypesNotChecked
                        },
                        item.text
                    )
                )
            }
            val button = cfg.submitButton
            snapshot.add(SnapshotItem.fromButton(button.consentTypes, button.text, cfg.legalText))
        }
        return snapshot
    }
}
