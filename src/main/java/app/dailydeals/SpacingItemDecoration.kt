/*
 * RecyclerView item decoration that adds pixel offsets around items, picking its rule from a
 * SpacingType constant fixed at construction. One constructor takes the spacing in pixels, one
 * looks the spacing up from dimension resources by type, and one fixes the type to HORIZONTAL_LINE
 * with the horizontal line height. getItemOffsets switches on the type; each rule matches items by
 * view-holder class, by item view type or by adapter position, and several rules first call super
 * so the rectangle starts at zero offsets. onDraw returns early for SHOPPING_FOOTER and defers to
 * the default otherwise.
 */
package app.dailydeals

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ui.adapter.viewholder.PaginationButtonViewHolder
import com.zennezo.R
import app.feed.ui.CommunityModuleViewHolder
import app.feed.ui.RecapBannerHolder
import app.ui.list.StateViewHolder
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.BannerBackfillNativeAdsViewHolder
import com.zennezo.ad.viewholders.NativeAdViewHolder

class SpacingItemDecoration : RecyclerView.ItemDecoration {

    /**
     * One of the SpacingType constants; it selects the branch in both getItemOffsets and onDraw.
     */
    @SpacingType
    private val mType: Int
    /**
     * Spacing in pixels, applied to whichever sides the chosen rule sets.
     */
    private val mSpacing: Int

    constructor(spacing: Int, @SpacingType type: Int) {
        this.mType = type
        this.mSpacing = spacing
    }

    constructor(context: Context, @SpacingType type: Int) {
        this.mType = type
        // Types without their own resource here, such as CAROUSEL or LEFT_FIRST_CHILD, fall back
        // to indent_3_5.
        this.mSpacing = when (type) {
            SpacingType.COMMUNITY_MODULE_TOP -> context.resources.getDimensionPixelOffset(2131165444)
            SpacingType.BOTTOM_SMALL -> context.resources.getDimensionPixelSize(R.dimen.indent_3_5)
            SpacingType.TOP_FLEX -> context.resources.getDimensionPixelSize(2131165448)
            SpacingType.BUTTON_ROW -> context.resources.getDimensionPixelSize(R.dimen.indent_3_5)
            SpacingType.ARTICLE_ROW -> context.resources.getDimensionPixelSize(R.dimen.indent_3_5)
            SpacingType.COMMERCE_CAROUSEL_ALL_ROUND -> context.resources.getDimensionPixelSize(2131165614)
            SpacingType.STATE_ALL_ROUND -> context.resources.getDimensionPixelSize(2131165422)
            else -> context.resources.getDimensionPixelSize(R.dimen.indent_3_5)
        }
    }

    /**
     * In this mode the spacing is the line height, used as the right gap between neighbouring
     * items.
     */
    constructor(resources: Resources) {
        this.mType = SpacingType.HORIZONTAL_LINE
        this.mSpacing = resources.getDimensionPixelSize(R.dimen.horizontal_line_height)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (mType) {
            // Only the item at adapter position 0 gets a left gap; with spacing 24, item 0 has
            // left 24 and every other item keeps zero.
            SpacingType.LEFT_FIRST_CHILD -> {
                super.getItemOffsets(outRect, view, parent, state)
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                if (holder.bindingAdapterPosition == 0) {
                    outRect.left = mSpacing
                }
            }
            // Every item gets a right gap; super is not called, so the other sides are left as
            // they arrived.
            SpacingType.RIGHT -> {
                outRect.right = mSpacing
            }
            // Same rule as LEFT_FIRST_CHILD: the left gap goes only on the first item.
            SpacingType.PASSED_LEFT_RIGHT -> {
                super.getItemOffsets(outRect, view, parent, state)
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                if (holder.bindingAdapterPosition == 0) {
                    outRect.left = mSpacing
                }
            }
            SpacingType.TOP_MULTIPLE_ITEMS -> {
                super.getItemOffsets(outRect, view, parent, state)
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Because && binds tighter than ||, this reads as (native ad that is not a banner
                // backfill) or banner ad.
                if (holder is NativeAdViewHolder &&
                        holder !is BannerBackfillNativeAdsViewHolder ||
                        holder is BannerAdsViewHolder) {
                    outRect.top += mSpacing
                }
            }
            SpacingType.ARTICLES_ROW -> {
                // Only items whose view type is 11 gain bottom spacing.
                if (parent.getChildViewHolder(view).itemViewType == 11) {
                    outRect.bottom += mSpacing
                }
            }
            SpacingType.COMMUNITY_MODULE_TOP -> {
                super.getItemOffsets(outRect, view, parent, state)
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Top spacing applies only when a community module holder is the first item.
                if (holder.bindingAdapterPosition == 0 && holder is CommunityModuleViewHolder) {
                    outRect.top = mSpacing
                }
            }
            SpacingType.BOTTOM_SMALL -> {
                super.getItemOffsets(outRect, view, parent, state)
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Only banner-backfill native ads gain bottom spacing.
                if (holder is BannerBackfillNativeAdsViewHolder) {
                    outRect.bottom += mSpacing
                }
            }
            SpacingType.TOP_FLEX -> {
                super.getItemOffsets(outRect, view, parent, state)
                // The first item gets top spacing and the last gets bottom spacing; with five
                // items, position 0 gets the top and position 4 the bottom, and a lone item gets
                // both.
                val containingPosition = parent.getChildAdapterPosition(view)
                val spacing: Int = mSpacing
                if (containingPosition == 0) {
                    outRect.top = spacing
                }
                // When no adapter is attached, the state's item count is used instead.
                val count = parent.adapter?.itemCount ?: state.itemCount
                if (containingPosition == count - 1) {
                    outRect.bottom = spacing
                }
            }
            SpacingType.CAROUSEL -> {
                // Every item except the last gets a right gap; with three items, positions 0 and 1
                // get it. The assertion throws if no adapter is attached.
                val containingPosition = parent.getChildAdapterPosition(view)
                if (containingPosition != parent.adapter!!.itemCount - 1) {
                    outRect.right = mSpacing
                }
            }
            SpacingType.SHOPPING_FOOTER -> {
                // Bottom spacing is set only when the next item's type is outside 8..13
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Only type 15 items with a valid position are handled, and a tag on the item view
                // records whether bottom spacing was applied.
                if (holder.itemViewType == 15 && holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    val nextIndex = holder.bindingAdapterPosition + 1
                    val adapter = parent.adapter!!
                    // Example: a next item of type 10 gives bottom 0 and tag false; when there is
                    // no next item, the 6 used here lies outside 8..13, so the last item gets
                    // spacing and tag true.
                    val type = if (nextIndex < adapter.itemCount) {
                        adapter.getItemViewType(nextIndex)
                    } else {
                        // No next item
                        6
                    }
                    if (type in 8..13) {
                        outRect.bottom = 0
                        holder.itemView.setTag(R.id.item_has_bottom_spacing, false)
                    } else {
                        outRect.bottom = mSpacing
                        holder.itemView.setTag(R.id.item_has_bottom_spacing, true)
                    }
                }
            }
            SpacingType.BUTTON_ROW -> {
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Pagination holder type 0 always gets top and bottom spacing; type 1 gets top
                // spacing and gets bottom spacing only when its layout position is the last
                // adapter index; other holders keep their offsets.
                if (holder is PaginationButtonViewHolder) {
                    val spacing = mSpacing
                    when (holder.type) {
                        0 -> outRect.set(outRect.left, spacing, outRect.right, spacing)
                        1 -> {
                            val lastPosition = parent.adapter!!.itemCount - 1
                            outRect.set(
                                outRect.left, spacing, outRect.right,
                                if (holder.layoutPosition == lastPosition) spacing else outRect.bottom
                            )
                        }
                    }
                }
            }
            SpacingType.ARTICLE_ROW -> {
                super.getItemOffsets(outRect, view, parent, state)
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // A recap banner gets equal spacing on all four sides.
                if (holder is RecapBannerHolder) {
                    outRect.set(mSpacing, mSpacing, mSpacing, mSpacing)
                }
            }
            SpacingType.BOTTOM_LEFT_RIGHT -> {
                // Item view types 3 and 4 gain spacing on the bottom, left and right, added to
                // whatever the rectangle already holds.
                val type = parent.getChildViewHolder(view).itemViewType
                if (type == 3 || type == 4) {
                    outRect.bottom += mSpacing
                    outRect.left += mSpacing
                    outRect.right += mSpacing
                }
            }
            // Same rule as BOTTOM_LEFT_RIGHT.
            SpacingType.BOTTOM_LEFT_RIGHT2 -> {
                val type = parent.getChildViewHolder(view).itemViewType
                if (type == 3 || type == 4) {
                    outRect.bottom += mSpacing
                    outRect.left += mSpacing
                    outRect.right += mSpacing
                }
            }
            SpacingType.COMMERCE_CAROUSEL_ALL_ROUND -> {
                super.getItemOffsets(outRect, view, parent, state)
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Native and banner ads gain top spacing, and their bottom offset is left
                // unchanged.
                if (holder is NativeAdViewHolder || holder is BannerAdsViewHolder) {
                    outRect.top += mSpacing
                    outRect.bottom = outRect.bottom
                }
            }
            SpacingType.TOP_LEFT_RIGHT -> {
                val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Item view types 6 and 8 gain spacing on the top, left and right.
                if (holder.itemViewType == 6 || holder.itemViewType == 8) {
                    outRect.top += mSpacing
                    outRect.left += mSpacing
                    outRect.right += mSpacing
                }
            }
            // Only the item at adapter position 0 gains top spacing.
            SpacingType.TOP_FIRST_CHILD -> if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top += mSpacing
            }
            // Every item but the last gets the line width as its right gap, checked against the
            // state's item count; with four items, positions 0 to 2 get it.
            SpacingType.HORIZONTAL_LINE -> if (parent.getChildViewHolder(view).bindingAdapterPosition < state.itemCount - 1) {
                outRect.right = mSpacing
            }
            SpacingType.STATE_ALL_ROUND -> {
                super.getItemOffsets(outRect, view, parent, state)
                val viewHolder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
                // Only state view holders get equal spacing on all four sides.
                if (viewHolder is StateViewHolder) {
                    outRect.set(mSpacing, mSpacing, mSpacing, mSpacing)
                }
            }
            // Any other type: top spacing for all but the first item
            else -> if (parent.getChildViewHolder(view).bindingAdapterPosition > 0) {
                // Every declared constant has its own branch above, so only a type value outside
                // them reaches this rule.
                outRect.top += mSpacing
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        when (mType) {
            // SHOPPING_FOOTER draws nothing; every other type uses the default drawing.
            SpacingType.SHOPPING_FOOTER -> return
            else -> super.onDraw(c, parent, state)
        }
    }

    private fun drawDecorations(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State) {
    }

    /**
     * Lint limits arguments annotated with SpacingType to these constants, and SOURCE retention
     * keeps the annotation out of the compiled classes.
     */
    @IntDef(
        SpacingType.LEFT_FIRST_CHILD,
        SpacingType.RIGHT,
        SpacingType.PASSED_LEFT_RIGHT,
        SpacingType.TOP_MULTIPLE_ITEMS,
        SpacingType.ARTICLES_ROW,
        SpacingType.COMMUNITY_MODULE_TOP,
        SpacingType.BOTTOM_SMALL,
        SpacingType.TOP_FLEX,
        SpacingType.CAROUSEL,
        SpacingType.SHOPPING_FOOTER,
        SpacingType.BUTTON_ROW,
        SpacingType.ARTICLE_ROW,
        SpacingType.BOTTOM_LEFT_RIGHT,
        SpacingType.BOTTOM_LEFT_RIGHT2,
        SpacingType.COMMERCE_CAROUSEL_ALL_ROUND,
        SpacingType.TOP_LEFT_RIGHT,
        SpacingType.TOP_FIRST_CHILD,
        SpacingType.HORIZONTAL_LINE,
        SpacingType.STATE_ALL_ROUND
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class SpacingType {
        companion object {
            /**
             * These are decoration modes, distinct from adapter item view types; the 8..13 range
             * in SHOPPING_FOOTER tests item view types, not these values.
             */
            const val LEFT_FIRST_CHILD = 0
            const val RIGHT = 1
            const val PASSED_LEFT_RIGHT = 2
            const val TOP_MULTIPLE_ITEMS = 3
            const val ARTICLES_ROW = 4
            const val COMMUNITY_MODULE_TOP = 5
            const val BOTTOM_SMALL = 6
            const val TOP_FLEX = 7
            const val CAROUSEL = 8
            const val SHOPPING_FOOTER = 9
            const val BUTTON_ROW = 10
            const val ARTICLE_ROW = 11
            const val BOTTOM_LEFT_RIGHT = 12
            const val BOTTOM_LEFT_RIGHT2 = 13
            const val COMMERCE_CAROUSEL_ALL_ROUND = 14
            const val TOP_LEFT_RIGHT = 15
            const val TOP_FIRST_CHILD = 16
            const val HORIZONTAL_LINE = 17
            const val STATE_ALL_ROUND = 18
        }
    }
}
