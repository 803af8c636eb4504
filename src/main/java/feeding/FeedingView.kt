package feeding

/**
 * The journal's quick links: the activity types offered for each feeding type, in the order the
 * journal grid shows them (the journal home screen lists the same ones). Feeding type 1 also
 * offers type 13; types 2 to 4 the five others; any other feeding type none.
 */
object FeedingView {

    @JvmStatic
    fun getValues(feedingType: Int): List<Long> = when (feedingType) {
        1 -> listOf(9L, 10L, 12L, 13L, 11L, 14L)
        2, 3, 4 -> listOf(9L, 10L, 12L, 11L, 14L)
        else -> emptyList()
    }
}
