package app.proxy.reflect

/**
 * Static helpers. The reaction ones map the app's reaction types (1..6, see
 * app.feed.model.Reaction) to the names the community service uses for them, in both directions.
 */
object BadgeResolver {

    /** The service's reaction names; the name at index i is reaction type i + 1. */
    private val REACTION_NAMES = arrayOf("Like", "Love", "Wow", "Haha", "Sad", "Angry")

    /**
     * The reaction type of a service name (case aside), or 0 for a null or unknown one.
     */
    @JvmStatic
    fun resolveId(name: String?): Int {
        for (i in REACTION_NAMES.indices) {
            if (REACTION_NAMES[i].equals(name, ignoreCase = true)) {
                return i + 1
            }
        }
        return 0
    }

    /**
     * The service name of a reaction type; a type outside 1..6 throws IllegalArgumentException.
     */
    @JvmStatic
    fun reactionIdOf(reactionType: Int): String {
        require(reactionType in 1..REACTION_NAMES.size) { "Unknown reaction type: $reactionType" }
        return REACTION_NAMES[reactionType - 1]
    }
}
