/*
 * Holds one message's targeting conditions: a date window, country codes, app version range,
 * per-stage conditions and a recap flag. Only startDate and endDate are non-null.
 */
package app.inappmessage

import schedule.HealingRule
import schedule.ParentingData
import schedule.PregnancyData
import schedule.TtcData

data class Rules(
    val startDate: Long,
    val endDate: Long,
    val allowedCountryCodes: ArrayList<String>?,
    val appVersion: AppVersionRange?,
    val pregnancy: PregnancyData?,
    val parenting: ParentingData?,
    val ttc: TtcData?,
    val healing: HealingRule?,
    val isPregnancyMonthlyRecapDisplayed: Boolean?,
) {
    /**
     * Lists all nine properties in declaration order, including the ones that are null.
     */
    override fun toString(): String {
        return "Rules(startDate=$startDate, endDate=$endDate, allowedCountryCodes=$allowedCountryCodes, appVersion=$appVersion, pregnancy=$pregnancy, parenting=$parenting, ttc=$ttc, healing=$healing, isPregnancyMonthlyRecapDisplayed=$isPregnancyMonthlyRecapDisplayed)"
    }
}
