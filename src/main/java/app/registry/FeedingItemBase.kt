package app.registry

import app.adapter2.ComparableItem

/**
 * The registry card row of the registry feed (view type 13, the link card). Its value is the
 * target; stage is the feed state the card's content is chosen by (-1 no summary, 0 not engaged,
 * 1 engaged, 2 linked, as RegistryBuilderStore.resolveFeedState gives it), key the target key.
 * There is one card per feed, so the id is the key's. A card with the same five values is the
 * same content and is not rebound.
 */
class FeedingItemBase(
    @JvmField val stage: Int,
    @JvmField val key: String?,
    @JvmField val config: RegistryBuilderModuleConfig,
    @JvmField val profile: RegistrySummary?,
    target: Target,
) : ComparableItem(target) {

    override fun getViewType(): Int = 13

    override fun getId2(): Long = (key?.hashCode() ?: 0).toLong()

    override fun hasSameContent(another: ComparableItem): Boolean = this == another

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedingItemBase) return false
        return stage == other.stage && key == other.key && config == other.config &&
            profile == other.profile && value == other.value
    }

    override fun hashCode(): Int {
        var result = stage
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + config.hashCode()
        result = 31 * result + (profile?.hashCode() ?: 0)
        result = 31 * result + value.hashCode()
        return result
    }
}
