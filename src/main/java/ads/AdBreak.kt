package ads

/**
 * One ad break of the player's ad schedule, built from [AdParams]; AppUiHelper.adToJson writes it
 * back under the keys parseAd reads.
 */
class AdBreak(params: AdParams) {
    @JvmField val tags: ArrayList<String>? = params.tags
    private val offsetValue: String? = params.offset
    @JvmField val skipOffset: Int? = params.skipOffset
    @JvmField val adType: Int = params.adType
    @JvmField val custParams: HashMap<String, String>? = params.custParams

    /** The break's offset as the schedule entry gives it, or null. */
    fun getOffset(): String? = offsetValue
}
