package app.text

/**
 * Puts the child's name into a text at each {child_name} placeholder; without a name the
 * placeholder reads "your baby". A text without placeholders comes back unchanged.
 */
class NameFormatter(private val profile: ProfileWrapper) {

    fun formatName(text: String): String {
        if (!text.contains(PLACEHOLDER)) {
            return text
        }
        val name = profile.childName?.trim().takeUnless { it.isNullOrEmpty() } ?: FALLBACK
        return text.replace(PLACEHOLDER, name)
    }

    companion object {
        const val PLACEHOLDER = "{child_name}"
        const val FALLBACK = "your baby"
    }
}
