/*
 * Wraps a CustomField as a list item that belongs to one offer and carries the view type for the
 * adapter. hasSameContent matches only on offer id and field id, while equals also requires the
 * same view type and an equal full field value.
 */
package app.offers

import app.adapter2.ComparableItem
import app.forms2.CustomField
import app.dialog2.ConditionSupplier

internal class FieldBlock(
    private val type: Int,
    val offerId: String,
    data : CustomField
) : ComparableItem(
    data
) {
    /**
     * The stable id is computed once, on the first getId2 call, from a ConditionSupplier result
     * cast to Long.
     */
    private val lazyStableId: Lazy<Long> = lazy { ConditionSupplier(1, this, data).invoke() as Long }

    override fun getId2(): Long = lazyStableId.value

    override fun getViewType(): Int = type

    val customField: CustomField
        get() = value as CustomField

    override fun hasSameContent(other: ComparableItem) = if (this === other) true else {
        javaClass == other.javaClass &&
                offerId == (other as FieldBlock).offerId &&
                (this.value as CustomField).id == (other.value as CustomField).id
    }
    override fun equals(other : Any?) = if (this === other) true else {
        javaClass == other?.javaClass &&
                type == (other as FieldBlock).type &&
                offerId == other.offerId &&
                value == other.value
    }
    /**
     * Combines the same three values that equals compares, so equal blocks hash alike.
     */
    override fun hashCode() = (type * 31 + offerId.hashCode()) * 31 + (value as CustomField?).hashCode()
}
