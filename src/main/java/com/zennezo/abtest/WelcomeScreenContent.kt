/*
 * Holds six nullable welcome-screen strings with hand-written value semantics: the init block
 * copies the constructor arguments into read-only properties, so an instance never changes after
 * construction. Equality, hashing and text output all use the same six fields in the same order.
 */
package com.zennezo.abtest

class WelcomeScreenContent(additionalTactic: String?,
                           title: String?,
                           description: String?,
                           pregnancyCTA: String?,
                           parentingCTA: String?,
                           ttcCTA: String?) {

    val additionalTactic: String?
    val title: String?
    val description: String?
    val pregnancyCTA: String?
    val parentingCTA: String?
    val ttcCTA: String?

    init {
        this.additionalTactic = additionalTactic
        this.title = title
        this.description = description
        this.pregnancyCTA = pregnancyCTA
        this.parentingCTA = parentingCTA
        this.ttcCTA = ttcCTA
    }

    /**
     * Two instances are equal only when all six properties match pairwise. A null property equals
     * only another null, since != on nullable strings compares by value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WelcomeScreenContent) {
            return false
        }
        if (additionalTactic != other.additionalTactic) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (description != other.description) {
            return false
        }
        if (pregnancyCTA != other.pregnancyCTA) {
            return false
        }
        if (parentingCTA != other.parentingCTA) {
            return false
        }
        if (ttcCTA != other.ttcCTA) {
            return false
        }
        return true
    }

    /**
     * Starts from the first property's hash, then multiplies by 31 before adding each next one,
     * with null counting as 0. For example, all-null fields give 0, and equal objects get equal
     * results because the same six fields feed both methods.
     */
    override fun hashCode(): Int {
        var result = additionalTactic?.hashCode() ?: 0
        result = result * 31 + (title?.hashCode() ?: 0)
        result = result * 31 + (description?.hashCode() ?: 0)
        result = result * 31 + (pregnancyCTA?.hashCode() ?: 0)
        result = result * 31 + (parentingCTA?.hashCode() ?: 0)
        result = result * 31 + (ttcCTA?.hashCode() ?: 0)
        return result
    }

    /**
     * Null properties print as the text null, because StringBuilder.append writes that for a null
     * String.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("WelcomeScreenContent(additionalTactic=")
        sb.append(additionalTactic)
        sb.append(", title=")
        sb.append(title)
        sb.append(", description=")
        sb.append(description)
        sb.append(", pregnancyCTA=")
        sb.append(pregnancyCTA)
        sb.append(", parentingCTA=")
        sb.append(parentingCTA)
        sb.append(", ttcCTA=")
        sb.append(ttcCTA)
        sb.append(")")
        return sb.toString()
    }
}
