/*
 * Models one in-app message as display content plus the targeting Rules it carries. Each schedule
 * provider interface it implements is answered by reading the matching field of rules, so code
 * written against those interfaces can read a message's date window, countries and pregnancy,
 * parenting, TTC and healing conditions without touching Rules. Only messageId, messageType,
 * template, rules and the numeric and Boolean fields are non-null.
 */
package app.inappmessage

import schedule.CountryProvider
import schedule.DateRangeProvider
import schedule.HealingProvider
import schedule.HealingRule
import schedule.ParentingData
import schedule.ParentingProvider
import schedule.PregnancyData
import schedule.PregnancyDataProvider
import schedule.TtcData
import schedule.TtcProvider

data class Message(
    val messageId: String,
    val isEnabled: Boolean,
    val level: Int,
    val messageType: String,
    val template: String,
    val priority: Int,
    val maxDisplayCount: Int,
    val headline: String?,
    val image: Image?,
    val text: String?,
    val bullets: ArrayList<Bullet>?,
    val primaryCTA: CallToAction?,
    val secondaryCTA: CallToAction?,
    val rules: Rules
) : DateRangeProvider, CountryProvider, PregnancyDataProvider, ParentingProvider, TtcProvider,
    HealingProvider {
    /**
     * Returns rules.pregnancy as is, so a message without a pregnancy condition yields null.
     */
    override val pregnancy: PregnancyData?
        get() = rules.pregnancy

    override fun getTtc(): TtcData? = rules.ttc

    /**
     * The start and end dates are the only forwarded values that can't be null, since Rules
     * declares both as Long.
     */
    override fun getEndDate(): Long = rules.endDate

    override fun getAllowedCountries(): List<String>? = rules.allowedCountryCodes

    override fun getParenting(): ParentingData? = rules.parenting

    override fun getHealing(): HealingRule? = rules.healing

    override fun getStartDate(): Long = rules.startDate

    /**
     * Prints every constructor property in declaration order, nesting the toString output of
     * image, bullets, both CTAs and rules.
     */
    override fun toString(): String {
        return "Message(messageId=$messageId, isEnabled=$isEnabled, level=$level, messageType=$messageType, template=$template, priority=$priority, maxDisplayCount=$maxDisplayCount, headline=$headline, image=$image, text=$text, bullets=$bullets, primaryCTA=$primaryCTA, secondaryCTA=$secondaryCTA, rules=$rules)"
    }
}
