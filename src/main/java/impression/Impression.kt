package impression

import app.tracking4.ScreenSourceContext

/**
 * Holds the data of an impression tracking event.
 *
 * @param impressionId Uniquely identifies an impression.
 * @param elementId The identifier of an element, which impression is being tracked.
 * @param elementType The type of an element, which impression is being tracked.
 * @param elementDescription An optional description of the element.
 * @param properties The optional source context sent with the impression.
 */
class Impression(
    val impressionId: String,
    val elementId: String?,
    val elementType: String?,
    val elementDescription: String?,
    val properties: ScreenSourceContext?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so an instance of a subclass never equals an Impression.
        if (javaClass != other?.javaClass) return false

        other as Impression

        if (impressionId != other.impressionId) return false
        if (elementId != other.elementId) return false
        if (elementType != other.elementType) return false
        if (elementDescription != other.elementDescription) return false
        // Two non-null contexts are compared with their own equals.
        if (properties != other.properties) return false

        return true
    }

    override fun hashCode(): Int {
        var result = impressionId.hashCode()
        // A null optional field hashes as 0. Fields are mixed with the factor 31 in the same order
        // equals compares them.
        result = 31 * result + (elementId?.hashCode() ?: 0)
        result = 31 * result + (elementType?.hashCode() ?: 0)
        result = 31 * result + (elementDescription?.hashCode() ?: 0)
        result = 31 * result + (properties?.hashCode() ?: 0)
        return result
    }
}
