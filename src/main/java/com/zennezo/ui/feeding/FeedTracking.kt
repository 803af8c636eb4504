package com.zennezo.ui.feeding

import app.tracking4.ContentItem
import app.tracking4.TrackingManager
import content.articles.Article

// The feed screens' taps under the names FeedCallbacks reports them with, each sent as the
// TrackingManager event of the same role (notes/feedcallbacks.md).

/** A module row's tap: the row's name in the module, as a list item click. */
internal fun TrackingManager.trackModuleClick(item: ContentItem, name: String?, module: String?, target: String?) =
    trackListItemClick(item, name, module, target)

/** The close button of a feed ad. */
internal fun TrackingManager.trackAdClose(section: String?, screen: String?) = trackHideAd(section, screen)

/** An expandable section opened or closed (type -1 none, 0 accordion, 1 story). */
internal fun TrackingManager.trackToggle(item: ContentItem, name: String?, expanded: Boolean, type: Int) =
    trackExpandCollapse(item, name, expanded, type)

/** The week (stage) navigation buttons. */
internal fun TrackingManager.trackNavigation(item: ContentItem, action: String?) = trackWeekNavigation(item, action)

/** A poll's answer or results tap. */
internal fun TrackingManager.trackPollAction(item: ContentItem, action: String?, pollId: String?) =
    trackPollClick(item, action, pollId)

/** A resource link's tap with the screen's own payload. */
internal fun TrackingManager.trackResource(title: String?, article: Article?, params: LinkedHashMap<String, String?>) =
    dispatchResourceTap(title, article, params)

/** A video carousel tap; promoted is a video the user has not watched yet. */
internal fun TrackingManager.trackVideoCarouselTap(item: ContentItem, position: Int, promoted: Boolean) =
    trackRecommendedVideoTap(item, position, promoted)

/** A trying-to-conceive feed tap: the tapped text, its module and its link. */
internal fun TrackingManager.trackTtcClick(item: ContentItem, title: String?, module: String?, url: String?) =
    trackSanitizedLinkClick(item, title, module, url)

/** A resource pill's selection. */
internal fun TrackingManager.trackPillSelect(section: String?, screen: String?, title: String?, article: Article?) =
    trackResourceTap(section, screen, title, article)

/** A featured link's tap. */
internal fun TrackingManager.trackLinkTap(item: ContentItem, link: String?, title: String?) =
    trackLinkClickSimple(item, "featured_links", title, link)

/** A resource pill's tap. */
internal fun TrackingManager.trackPillTap(item: ContentItem, link: String?, title: String?) =
    trackLinkClickSimple(item, "resource_pills", title, link)

/** A topic's tap. */
internal fun TrackingManager.trackTopicTap(item: ContentItem, link: String?, title: String?) =
    trackLinkClickSimple(item, "topics", title, link)

/** A daily read's tap. */
internal fun TrackingManager.trackDailyReadTap(item: ContentItem, title: String?, url: String?) =
    trackLinkClickSimple(item, "daily_reads", title, url)

/** A featured discussion's tap at its position in the module. */
internal fun TrackingManager.trackDiscussionTap(item: ContentItem, title: CharSequence?, position: Int) =
    trackCommunityPostTap(item, "featured_discussions", position)

/** A link click event with its payload and source context. */
internal fun TrackingManager.trackSnowplow(event: String, params: Map<String, String?>?, context: Map<String, String?>?) =
    sendSnowplowEvent(event, params, context)

/** The screen payload with the trying-to-conceive stage (the planned conception method). */
internal fun TrackingManager.buildParamsWithStage(section: String?, screen: String?, stage: String?) =
    buildConceptionParams(section, screen, stage)
