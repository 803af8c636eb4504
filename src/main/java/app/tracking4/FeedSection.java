package app.tracking4;

/**
 * Section model used when requesting sections for a Feed.
 */
public enum FeedSection {
	/**
	 * refreshSection looks sections up in the enabled list and sends their position there.
	 */
	TIMELINE,
	DAILY_READS,
	SYMPTOMS,
	MILESTONES,
	PRODUCTS,
	SCREENINGS,
	BABY_GUIDE,
	RESOURCES,
	DAILY_TIP,
	VIDEO_CAROUSEL,
	FEATURED_DISCUSSIONS,
	RECENTLY_VIEWED,
	GLANCE_CONTENT,
	BOTTOM_NAVIGATION,
	SURVEY,
	COMMUNITY_SURVEY,
	BABY_FEEDING,
	RETAILER_CAROUSEL,
}
