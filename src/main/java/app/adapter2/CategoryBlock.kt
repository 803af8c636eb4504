package app.adapter2

import app.feed.ui.ProfileInfo
import models.Item
import models.Section
import models.Tag

/**
 * List row wrapping an Item together with its view type, optional badge and selection flag.
 */
internal class CategoryBlock(
    private val viewType: Int,
    data: Item,
    val badge: Tag?,
    val selected: Boolean
) : ComparableItem(data) {

    /** The card screen's week section and profile (BabySizesComparisonCategoryAdapter's blocks). */
    var babySize: Section? = null
    var profileInfo: ProfileInfo? = null

    /** A size comparison card: the week's section, the category item, its comparison and the profile. */
    constructor(viewType: Int, babySize: Section, data: Item, comparison: Tag?, profileInfo: ProfileInfo?) :
            this(viewType, data, comparison, false) {
        this.babySize = babySize
        this.profileInfo = profileInfo
    }

    override fun getViewType(): Int {
        return viewType
    }

    /**
     * The stable id is derived from the hash of Item.id, so blocks for the same id share one id.
     */
    override fun getId2(): Long {
        return (value as Item).id.hashCode().toLong()
    }

    /**
     * Same content means same class and same Item id. Badge and selection are left to equals.
     */
    override fun hasSameContent(o: ComparableItem): Boolean {
        return when {
            this === o -> true
            CategoryBlock::class.java != o.javaClass -> false
            else -> {
                o as CategoryBlock
                (value as Item).id == (o.value as Item).id
            }
        }
    }

    /**
     * Equality compares view type, badge, profile and selection only; the wrapped Item is not compared.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other?.javaClass != CategoryBlock::class.java -> false
            else -> {
                other as CategoryBlock
                when {
                    viewType != other.viewType -> false
                    badge != other.badge -> false
                    profileInfo != other.profileInfo -> false
                    else -> selected == other.selected
                }
            }
        }
    }

    /**
     * For viewType 1, no badge and selected true: 1*31 = 31, plus 0, then 31*31 + 1231 = 2192.
     */
    override fun hashCode(): Int {
        var result: Int = viewType * 31
        result = result + (badge?.hashCode() ?: 0)
        result = result * 31 + selected.hashCode()
        return result
    }

}
