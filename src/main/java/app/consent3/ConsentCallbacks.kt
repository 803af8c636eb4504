/*
 * Adapts one stored object, held in cache, to several unrelated callback roles: injecting consent
 * script into a WebView, handling the hard-stop consent screen's banner and preference-center
 * events, and creating and finishing an article-ids loader. Each method casts cache to the type
 * its role needs. An instance therefore only serves the callbacks that match what it was built
 * with, and any other call fails at the cast.
 */
package app.consent3

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView

import androidx.collection.LruCache
import app.consent4.ConsentConfig
import app.consent4.ErrorResult
import app.consent.util.IntentActions
import app.ads2.LabelArray
import app.loaders2.AbstractArticleLoader
import app.loaders2.UserArticleIdsLoader
import app.taskloader.Loader

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.TrimesterArticleLoader
import com.zennezo.utils.BaseLoaderHelper
import com.zennezo.utils.Outcome

import loader2.LoaderCallbacks


import java.util.Arrays

class ConsentCallbacks : ConsentCallbacks2, LoaderCallbacks {
    /**
     * Untyped holder whose runtime type decides which callbacks may be used: the headless SDK, a
     * HardStopConsentActivity, an article loader helper, an LruCache, or null.
     */
    var cache: Any?

    constructor(value: Any?) {
        cache = value
    }

    constructor(client: OTPublishersHeadlessSDK) {
        cache = client
    }


    /**
     * idx 6 leaves cache null; any other value (LinkPreviewLoaderHolder passes 2) gives the link
     * previews' LruCache of 100.
     */
    constructor(idx: Int) {
        cache = when (idx) {
            6 -> null
            else -> LruCache<Any, Any>(100)
        }
    }

    fun injectConsentScript(webView: WebView) {
        val consentJs = (cache as OTPublishersHeadlessSDK).getOTConsentJSForWebView()

        // A null or empty script is skipped; the result callback is null because the script's
        // return value is not read.
        if (consentJs != null && consentJs.isNotEmpty()) {
            webView.evaluateJavascript("javascript:$consentJs", null)
        }
    }

    override fun onBannerVisibilityChanged(result: Boolean) {
        val consentActivity = cache as HardStopConsentActivity

        // The consent loader reports true when it starts loading and false when it is done; the
        // progress and buttons are refreshed only when the flag actually changes.
        if (consentActivity.isLoading != result) {
            consentActivity.isLoading = result
            consentActivity.updateProgressState()
        }
    }

    override fun onBannerStateChanged(message: ErrorResult) {
        val consentActivity = cache as HardStopConsentActivity

        HardStopConsentActivity.showSnackbar(consentActivity, message.message)
    }

    override fun onPreferenceCenterStateChanged(data: ConsentConfig) {
        val consentActivity = cache as HardStopConsentActivity
        // The config is kept on the activity even when no controller exists yet, and is pushed to
        // the controller only when one is present.
        consentActivity.config = data
        consentActivity.controller?.setConfig(data)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        val loader = cache as AbstractArticleLoader

        // Only this loader's own id is served; any other id is rejected (androidx rejects a null
        // loader anyway).
        if (id == loader.getLoaderId()) {
            // args must be non-null for this id; by Bundle's defaults, a missing user id reads as
            // 0 and a missing article id as null.
            val userId = args!!.getLong(IntentActions.EXTRA_USER_ID)
            val articleId: String? = args.getString(AbstractArticleLoader.ARTICLE_ID_KEY)
            @Suppress("UNCHECKED_CAST")
            return UserArticleIdsLoader(userId, loader.context, articleId)
        }
        throw IllegalArgumentException("Unknown loader id: $id")
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        // For all casts in this method to pass, cache must be an AbstractArticleLoader, a
        // BaseLoaderHelper and a TrimesterArticleLoader at once.
        val outcome = data as Outcome<*>?
        if (loader.id == (cache as AbstractArticleLoader).getLoaderId()) {
            if (outcome!!.exception != null) {
                NavigationUtils.destroyLoader(
                    (cache as BaseLoaderHelper?)!!.getLoaderManager(),
                    loader.id
                )
                return
            }
            val ids = (outcome.value as LabelArray?)

            val tafl = cache as TrimesterArticleLoader

            val holder = tafl.fragment
            val builder = holder.articleBuilder
            // Labels are applied only when they differ from the builder's current set, so an equal
            // repeated result skips the visibility update.
            if (builder != null && builder.reviewerSet != ids) {
                builder.reviewerSet = ids
                val needCheck = builder.articleInfoHolder
                if (needCheck != null) {
                    val article = builder.article
                    val reviewedBy = article.title
                    if (!TextUtils.isEmpty(reviewedBy)) {
                        // The shared probe is renamed to the title and searched for, which needs
                        // labels sorted in the probe's comparison order. A negative result means
                        // the title is absent: labels A and C with title B return -2, so the row
                        // is shown, while a hit hides it.
                        val probe = ids!!.probe
                        probe.name = reviewedBy
                        if (Arrays.binarySearch(ids.labels, probe) < 0) {
                            needCheck.itemView.setVisibility(View.VISIBLE)
                        } else {
                            needCheck.itemView.setVisibility(View.GONE)
                        }
                    } else {
                        needCheck.itemView.setVisibility(View.GONE)
                    }
                }
            }
            // Runs on both the changed and unchanged paths and destroys loader id 260 on the
            // fragment's own loader manager.
            val loaderManager = loader2.LoaderManager.getInstance(holder)
            NavigationUtils.destroyLoader(loaderManager, 260)
        }
    }

    /**
     * Reset takes no action; labels already copied into the builder stay there.
     */
    override fun onLoaderReset(loader: Loader<Any?>) {

    }
}
