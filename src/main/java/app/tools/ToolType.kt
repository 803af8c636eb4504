package app.tools

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.qualalia.view.R

/**
 * The tools of the tools tab, each with its icon, its name and a line about it, in the order whose
 * ordinals ViewClickDispatcher (kind 15) and ToolsAdapter switch on. The two trackers
 * (baby tracker, journal) come last: the list shows them with their activities.
 */
enum class ToolType(
    @DrawableRes val iconRes: Int,
    @StringRes val label: Int,
    @StringRes val subtitle: Int,
    @StringRes val linkResId: Int
) {
    OVULATION_CALCULATOR(
        R.drawable.tools_ovulation_calculator_icon,
        R.string.tools_ovulation_calculator_title,
        R.string.tools_ovulation_calculator_subtitle,
        R.string.tools_ovulation_calculator_link
    ),
    DUE_DATE_CALCULATOR(
        R.drawable.tools_due_date_calculator_icon,
        R.string.tools_due_date_calculator_title,
        R.string.tools_due_date_calculator_subtitle,
        R.string.tools_due_date_calculator_link
    ),
    BABY_PRODUCTS(
        R.drawable.tools_baby_products_icon,
        R.string.tools_baby_products_title,
        R.string.tools_baby_products_subtitle,
        R.string.tools_baby_products_link
    ),
    RECIPES(
        R.drawable.tools_recipes_icon,
        R.string.tools_recipes_title,
        R.string.tools_recipes_subtitle,
        R.string.tools_recipes_link
    ),
    BABY_TRACKER(
        R.drawable.tools_baby_tracking_icon,
        R.string.tools_feeding_tracker_title,
        R.string.tools_feeding_tracker_subtitle,
        R.string.tools_feeding_tracker_link
    ),
    MY_JOURNAL(
        R.drawable.tools_my_journal_icon,
        R.string.tools_my_journal_title,
        R.string.tools_my_journal_subtitle,
        R.string.tools_feeding_tracker_link
    )
}
