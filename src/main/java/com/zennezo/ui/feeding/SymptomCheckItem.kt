/*
 * Wraps a symptom and a mutable checked flag as a list row. The id and the same-content check go
 * only by the symptom's id, while equals and hashCode also compare the symptom and the flag.
 */
package com.zennezo.ui.feeding

import app.adapter2.ComparableItem
import java.util.Objects

internal class SymptomCheckItem(symptom: Symptom, var isChecked: Boolean) : ComparableItem(symptom) {

    override fun getViewType() = 0

    override fun getId2() = (value as Symptom).id.toLong()

    override fun hasSameContent(other: ComparableItem): Boolean {
        // Only the ids are compared, so a row whose checked flag changed still counts as having
        // the same content.
        return (this === other || javaClass == other.javaClass
                && (value as Symptom).id == (other.value as Symptom).id)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            javaClass != other?.javaClass -> false
            else -> {
                other as SymptomCheckItem
                value == other.value && isChecked == other.isChecked
            }
        }
    }

    /**
     * Hashes the fields that equals compares, so the hash changes whenever isChecked is toggled.
     */
    override fun hashCode() = Objects.hash(value, isChecked)
}
