package recap

/**
 * isAvailable is true only for a recap returned by the command.
 */
data class RecapResponse(val type: Int,
                         val week: Int,
                         val trimester: Int,
                         val recap: Recap?,
                         val isAvailable: Boolean) {

    override fun toString(): String {
        return "Response(type=$type, week=$week, trimester=$trimester, recap=$recap, isAvailable=$isAvailable)"
    }
}
