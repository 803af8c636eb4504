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

/**
 * Scheduling and targeting reads go through the provider interfaces, which simply forward to
 * [rules]. The fields of [rules] are the single source.
 */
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
    override val pregnancy: PregnancyData?
        get() = rules.pregnancy

    override val ttc: TtcData?
        get() = rules.ttc

    /**
     * Both dates come directly from [rules], with no conversion here.
     */
    override val endDate: Long
        get() = rules.endDate

    override val allowedCountries: List<String>?
        get() = rules.allowedCountryCodes

    override val parenting: ParentingData?
        get() = rules.parenting

    override val healing: HealingRule?
        get() = rules.healing

    override val startDate: Long
        get() = rules.startDate

    /**
     * The output nests the full [rules] text, so logs show the targeting alongside the message.
     */
    override fun toString(): String {
        return "Message(messageId=$messageId, isEnabled=$isEnabled, level=$level, messageType=$messageType, template=$template, priority=$priority, maxDisplayCount=$maxDisplayCount, headline=$headline, image=$image, text=$text, bullets=$bullets, primaryCTA=$primaryCTA, secondaryCTA=$secondaryCTA, rules=$rules)"
    }
}
