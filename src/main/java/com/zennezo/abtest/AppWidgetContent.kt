/*
 * Holds a base UiData2 plus optional pregnancy, parenting and TTC variants and an optional tactic
 * string, and serves them through ValueSupplier, where each getter returns its variant or falls
 * back to base. equals compares all five properties. hashCode folds in only additionalTactic and
 * the isEnabled flags, and a null variant adds 0.
 */
package com.zennezo.abtest

import hashing.HashUtils

class AppWidgetContent(
    val additionalTactic: String?,
    val base: UiData2,
    val pregnancy: UiData2?,
    val parenting: UiData2?,
    val ttc: UiData2?
) : ValueSupplier {

    override fun getFirst(): Any =
        pregnancy ?: base

    override fun getSecond(): Any =
        ttc ?: base

    override fun getThird(): Any =
        parenting ?: base

    override fun toString(): String {
        return "AppWidgetContent(additionalTactic=$additionalTactic, base=$base, pregnancy=$pregnancy, parenting=$parenting, ttc=$ttc)"
    }

    override fun hashCode(): Int {
        // Only isEnabled enters the hash for each UiData2, so two instances with the same tactic
        // and the same flags share a hash even when other UiData2 data differs; equals still tells
        // them apart.
        var a = HashUtils.combineHash((additionalTactic?.hashCode() ?: 0) * 31, 31, base.isEnabled)
        a = (a + (pregnancy?.isEnabled?.hashCode() ?: 0)) * 31
        a = (a + (parenting?.isEnabled?.hashCode() ?: 0)) * 31
        a = a + (ttc?.isEnabled?.hashCode() ?: 0)

        return a
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppWidgetContent) {
            return false
        }
        val h = other
        if (additionalTactic != h.additionalTactic) {
            return false
        }
        if (base != h.base) {
            return false
        }
        if (pregnancy != h.pregnancy) {
            return false
        }
        if (parenting != h.parenting) {
            return false
        }
        if (ttc != h.ttc) {
            return false
        }
        return true
    }
}
