package app.reactions

import app.feed.model.Reaction

/**
 * Looks up the app's reactions (see [Reaction]) by their type.
 */
object ReactionUtils {

    private val REACTIONS = arrayOf(
        Reaction.LIKE,
        Reaction.LOVE,
        Reaction.WOW,
        Reaction.HAHA,
        Reaction.SAD,
        Reaction.ANGRY
    )

    /** The reaction of this type, or null for a type outside 1..6 (0 is no reaction). */
    @JvmStatic
    fun findReaction(type: Int): Reaction? = REACTIONS.firstOrNull { it.type == type }
}
