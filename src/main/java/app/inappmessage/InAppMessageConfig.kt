/*
 * Top-level in-app message settings: an enabled flag and a message list that may be null.
 */
package app.inappmessage

data class InAppMessageConfig
    (
    val isEnabled: Boolean,
    val messages: List<Message>?
) {
    override fun toString(): String {
        return "InAppMessageConfig(isEnabled=$isEnabled, messages=$messages)"
    }
}
