@file:JvmName("ArticleRules")

package app.community

import app.log.CrashLog
import app.rules.RuleEntry
import com.zennezo.net.commands.UnsupportedArticleException
import com.zennezo.ui.fragment.FragmentCallbacks
import content.articles.Article

/**
 * Runs a rule list (FragmentCallbacks kind 12 filled with RuleEntry, as ContentJsonParser builds
 * them) over an article. A failing rule throws UnsupportedArticleException when the handler's mode
 * is 1 (nothing is logged then, whatever stopOnFirstError says); otherwise it is logged and the
 * result turns false, and stopOnFirstError ends the run at the first failure.
 */
fun FragmentCallbacks.validateEntry(
    article: Article,
    stopOnFirstError: Boolean,
    handler: NoOpJsonHandler
): Boolean {
    var noErrors = true
    for (next in rules!!) {
        val rule = next as RuleEntry
        if (!rule.validate(article)) {
            val error = when (rule.kind) {
                4 -> "ArticleBodyRule. Missing HTML body."
                5 -> "ContentTypeRule. Unsupported content type: ${article.id}"
                6 -> "EyebrowRule. No eyebrow"
                7 -> "GuidRule. Missing GUID."
                8 -> "LinkRule. No Link"
                9 -> "PregnancyWeekSummaryRule" +
                        (if (article.id == 262145) "[Week]." else "[Month].") +
                        (article.settings?.let {
                            when {
                                it.leadItem == null -> "Not Baby article found."
                                it.trailItem == null -> "Not Body article found."
                                else -> "Unknown."
                            }
                        } ?: "No pregnancy feed found.")
                10 -> "ProductRoundupRule. No products found."
                11 -> "SlideImagesRule. Slide image not found."
                12 -> "SlidesRule. No slides found."
                13 -> "SocialEmbedRule. Unsupported social embed"
                14 -> "TitleRule. Missing title."
                else -> "TopicSectionsRule. No sections found."
            }
            if (handler.mode == 1) {
                throw UnsupportedArticleException(article, error)
            }
            CrashLog.logError(
                "NativeArticleReader",
                error + ", entry: id=${article.title}, link=${article.summary}"
            )
            noErrors = false
            if (stopOnFirstError) {
                return false
            }
        }
    }
    return noErrors
}
