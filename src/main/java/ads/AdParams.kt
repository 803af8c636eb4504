package ads

/**
 * The builder of one ad break of the player's ad schedule (the page's "schedule" entries, read by
 * AppUiHelper.parseAd): its ad tags, offset, skip offset, type (1 linear, 2 non-linear) and custom
 * parameters. Its creators all pass kind 0, the ad-break builder.
 */
class AdParams(@JvmField val kind: Int) {
    @JvmField var tags: ArrayList<String>? = null
    @JvmField var offset: String? = null
    @JvmField var skipOffset: Int? = null
    @JvmField var adType: Int = 1
    @JvmField var custParams: HashMap<String, String>? = null
}
