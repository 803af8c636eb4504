package recap

/**
 * isAvailable is true only for a recap returned by the command.
 */
data class RecapResponse(val type: Int,
                         val week: Int,
                         val trimester: Int,
                         val recap: Recap?,
                         val isAvailable: Boolean) {

    /**
     * Tells recaps apart: the kind of uri they were asked for and the period it resolved to.
     */
    val id: String
        get() = "$type:" + getTrackingName()

    /**
     * The recap's name in tracking events: its trimester for a trimester uri (type 2), else its
     * week (0 when no week could be resolved).
     */
    fun getTrackingName(): String = if (type == 2) "trimester_$trimester" else "week_$week"

    override fun toString(): String {
        return "Response(type=$type, week=$week, trimester=$trimester, recap=$recap, isAvailable=$isAvailable)"
    }
}
