/*
 * Immutable journal mode lookup result, printed with a fixed "Response" label.
 */
package app.breastfeeding

data class JournalModeResponse(
    val localUserId: Long,
    val target: Target,
    val mode: Int,
) {
    override fun toString(): String =
        "Response(localUserId=$localUserId, target=$target, mode=$mode)"
}
