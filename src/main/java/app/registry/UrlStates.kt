/*
 * Maps state keys to URLs in insertion order; getUrl returns the given default when the key is
 * missing or its URL is null or empty, and equality and hashing follow the map's contents.
 */
package app.registry

import java.util.LinkedHashMap

class UrlStates {
    val states: LinkedHashMap<String, String?> = LinkedHashMap()

    fun getUrl(state: String, defaultVal: String?): String? {
        val url = states[state]
        return if (url.isNullOrEmpty()) defaultVal else url
    }

    fun putUrl(type: String, value: String?) {
        states[type] = value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UrlStates

        if (states != other.states) return false
        return true
    }

    override fun hashCode(): Int = states.hashCode()
}
