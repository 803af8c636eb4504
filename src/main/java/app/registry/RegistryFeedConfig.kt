/*
 * Holds a default URL plus three optional UrlStates groups, compares by all four fields, and
 * prints each of them in toString.
 */
package app.registry

class RegistryFeedConfig(
        val defaultUrl: String,
        val noRegistry: UrlStates?,
        val clickedNoLinked: UrlStates?,
        val linked: UrlStates?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistryFeedConfig) return false

        if (defaultUrl != other.defaultUrl) return false
        if (noRegistry != other.noRegistry) return false
        if (clickedNoLinked != other.clickedNoLinked) return false
        if (linked != other.linked) return false

        return true
    }

    override fun hashCode(): Int {
        var result = defaultUrl.hashCode()
        // Hashes each group's states map, which is what UrlStates equality compares, so configs
        // that are equal always hash alike; a null group adds 0.
        result = 31 * result + (noRegistry?.states?.hashCode() ?: 0)
        result = 31 * result + (clickedNoLinked?.states?.hashCode() ?: 0)
        result = 31 * result + (linked?.states?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RegistryBuilderFeedConfig(defaultUrl=$defaultUrl, noRegistry=$noRegistry, clickedNoLinked=$clickedNoLinked, linked=$linked)"
    }
}
