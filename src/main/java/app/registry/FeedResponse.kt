/*
 * Holds one feed response, made of a URL, a mode, a source target, an optional summary and a
 * module config, and gives it value semantics. The equals, hashCode and toString methods all read
 * these same five fields.
 */
package app.registry

import hashing.HashUtils

internal class FeedResponse(
    mode: Int, url: String, moduleConfig: RegistryBuilderModuleConfig,
    summary: RegistrySummary?, source: Target,
) {
    val url: String
    val source: Target
    val mode: Int
    val summary: RegistrySummary?
    val moduleConfig: RegistryBuilderModuleConfig

    init {
        this.url = url
        this.source = source
        this.mode = mode
        this.summary = summary
        this.moduleConfig = moduleConfig
    }

    /**
     * Two responses are equal only when all five fields match. A summary that is null on both
     * sides counts as equal, because Kotlin's != is null-safe.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedResponse) return false

        if (url != other.url) return false
        if (source != other.source) return false
        if (mode != other.mode) return false
        if (summary != other.summary) return false
        if (moduleConfig != other.moduleConfig) return false

        return true
    }

    /**
     * Folds the fields in a fixed order: url, then source, then mode through HashUtils.combine,
     * then summary (0 when null), then moduleConfig. Every input is a field that equals also
     * compares, so equal responses hash the same.
     */
    override fun hashCode(): Int {
        val result: Int = url.hashCode()
        val result2: Int = HashUtils.combine(mode, (source.hashCode() + result * 31) * 31, 31)
        val result4: Int = ((result2 + (if (summary != null) summary.hashCode() else 0)) * 31)
        return result4 + moduleConfig.hashCode()
    }

    override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        sb.append("Response(url=").append(url)
        sb.append(", src=").append(source)
        sb.append(", mode=").append(mode)
        sb.append(", summary=").append(summary)
        sb.append(", moduleConfig=").append(moduleConfig)
        sb.append(')')
        return sb.toString()
    }
}
