package app.article.adapter;

/**
 * The callback of the milestone rows that the feed builders (FeedAdapterBuilder2,
 * MilestoneFeedBuilder) hand to FeedAdapter. No project file calls it or sets one, so it declares
 * no members: the adapters only carry it.
 */
public interface MilestoneCallback {
}
