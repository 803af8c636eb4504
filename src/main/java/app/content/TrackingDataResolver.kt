package app.content

import android.text.TextUtils
import app.ads2.ContentEntry
import app.ads2.VideoEntry
import app.tracking4.TrackingHelper
import content.articles.Article

/**
 * The content fields of a tracking payload, read from an article or a feed entry. Fields the source
 * doesn't have stay null, and [enableHiAnalytics] is set only for video entries, whose video fields
 * are the only ones reported.
 */
class TrackingDataResolver {
    @JvmField var url: String? = null
    @JvmField var title: String? = null
    @JvmField var contentType: String? = null
    @JvmField var type: String? = null
    @JvmField var curationSource: String? = null
    @JvmField var templateType: String? = null
    @JvmField var contentIdentifiers: String? = null
    @JvmField var category: String? = null
    @JvmField var subcategory: String? = null
    @JvmField var pageId: String? = null
    @JvmField var enableHiAnalytics: Boolean = false
    @JvmField var videoId: String? = null
    @JvmField var videoTitle: String? = null

    companion object {
        /**
         * An article gives its link, title, page id and template from its own fields, and the rest
         * from its tracking section (category, subcategory, content type, curation source, tags).
         * Any other object, null included, gives an empty result.
         */
        @JvmStatic
        fun resolve(data: Any?): TrackingDataResolver {
            val result = TrackingDataResolver()
            when (data) {
                is Article -> {
                    val tracking = data.detail
                    result.url = data.summary
                    result.title = data.body
                    result.pageId = data.subtitle
                    result.templateType = TrackingHelper.getArticleTypeName(data.id)
                    if (tracking != null) {
                        result.category = tracking.title
                        result.subcategory = tracking.subtitle
                        result.contentType = tracking.header
                        result.curationSource = tracking.description
                        result.type = personalizationType(tracking.description)
                        result.contentIdentifiers = TextUtils.join(",", tracking.items)
                    }
                }
                is ContentEntry -> {
                    result.url = data.url
                    result.title = data.title
                    result.contentType = TrackingHelper.getFeedSourceLabel(data)
                    result.type = personalizationType(TrackingHelper.getFeedTactic(data))
                    if (data is VideoEntry) {
                        result.enableHiAnalytics = true
                        // A video entry's url is its media id.
                        result.videoId = data.url
                        result.videoTitle = data.videoName
                    }
                }
            }
            return result
        }

        /** "curated-feed" and "recommended" keep their meaning; any other source is "other". */
        private fun personalizationType(curationSource: String?): String = when (curationSource) {
            "curated-feed" -> "curated"
            "recommended" -> "recommended"
            else -> "other"
        }
    }
}
