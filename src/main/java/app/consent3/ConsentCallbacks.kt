package app.consent3

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebView

import app.ad.webbridge.WebBridgeHelper
import androidx.collection.LruCache
import app.consent2.MultiTypeHolder
import app.consent4.ConsentConfig
import app.consent4.ErrorResult
import app.consent.util.IntentActions
import app.ads2.LabelArray
import app.loaders2.AbstractArticleLoader
import app.loaders2.UserArticleIdsLoader
import app.support.LazyConsentCueHolder
import app.taskloader.Loader

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.FragmentCallbacks
import com.zennezo.ui.fragment.TrimesterArticleLoader
import com.zennezo.utils.BaseLoaderHelper
import com.zennezo.utils.Outcome

import webmessage.JsMessage
import webmessage.JsMessageListener
import webmessage.JsReplyHandler

import loader2.LoaderCallbacks
import loader2.LoaderManager

import org.json.JSONException
import org.json.JSONObject

import v3.JsonFactory

import java.util.Arrays

/**
 * cache holds a different type per use and each method casts it, so calling a method on an
 * instance built for another use throws ClassCastException.
 */
class ConsentCallbacks : ConsentCallbacks2, LoaderCallbacks<Any?>, JsMessageListener {
    var cache: Any?

    constructor(value: Any?) {
        cache = value
    }

    constructor(client: OTPublishersHeadlessSDK) {
        cache = client
    }


    /**
     * idx 4 gives the two-slot buffer getViewBounds fills, 7 the share holder, 6 leaves cache
     * null, any other value an LruCache of 100.
     */
    constructor(idx: Int) {
        cache = when (idx) {
            4 -> IntArray(2)
            6 -> null
            7 -> LazyConsentCueHolder(15)
            else -> LruCache(100)
        }
    }

    fun getViewBounds(view: View?): JSONObject {
        var left = 0
        var top = 0
        var width = 0
        var height = 0
        // A null view gives zero-size bounds at 0,0.
        if (view != null) {
            // We use absolute screen coordinates
            width = view.width
            height = view.height
            // getLocationOnScreen writes x into slot 0 and y into slot 1 of this reused buffer.
            val loc = cache as IntArray
            view.getLocationOnScreen(loc)
            left = loc[0]
            top = loc[1]
        }
        return JsonFactory.createBounds(left, top, width, height)
    }

    fun injectConsentScript(webView: WebView) {
        val consentJs = (cache as OTPublishersHeadlessSDK).getOTConsentJSForWebView()

        // Nothing is injected when the SDK returns null or an empty script.
        if (consentJs != null && consentJs.isNotEmpty()) {
            webView.evaluateJavascript("javascript:$consentJs", null)
        }
    }

    override fun onBannerVisibilityChanged(result: Boolean) {
        val consentActivity = cache as HardStopConsentActivity

        // Buttons are refreshed only when the flag actually changes.
        if (consentActivity.countryInvalid != result) {
            consentActivity.countryInvalid = result
            consentActivity.updateButtons()
        }
    }

    override fun onBannerStateChanged(message: ErrorResult) {
        val consentActivity = cache as HardStopConsentActivity

        HardStopConsentActivity.showSnackbar(consentActivity, message.message)
    }

    override fun onPreferenceCenterStateChanged(data: ConsentConfig) {
        val consentActivity = cache as HardStopConsentActivity
        consentActivity.config = data
        consentActivity.controller?.setConfig(data)
    }

    override fun onCreateLoader(id: Int, args: Bundle): Loader<Any?>? {
        val loader = cache as AbstractArticleLoader

        // Only this loader's own id is served; any other id returns null.
        if (id == loader.getLoaderId()) {
            val userId = args.getLong(IntentActions.EXTRA_USER_ID)
            val articleId: String? = args.getString(AbstractArticleLoader.ARTICLE_ID_KEY)
            return UserArticleIdsLoader(userId, loader.context, articleId)
        }
        return null
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val outcome = data as Outcome<*>?
        if (loader.id == (cache as AbstractArticleLoader).getLoaderId()) {
            // On failure the loader is destroyed and the views are left as they were.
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
            // Skips the update when the same label set is already applied.
            if (builder != null && builder.reviewerSet != ids) {
                builder.reviewerSet = ids
                val needCheck = builder.articleInfoHolder
                if (needCheck != null) {
                    val article = builder.article
                    val reviewedBy = article.reviewer
                    if (!TextUtils.isEmpty(reviewedBy)) {
                        // The probe is reused as the search key; binarySearch needs labels sorted
                        // in the probe's order, and a negative result means the reviewer is
                        // absent, so the item is shown.
                        val probe = ids!!.probe
                        probe.name = reviewedBy
                        if (Arrays.binarySearch(ids.labels, probe) < 0) {
                            needCheck.itemView.setVisibility(View.VISIBLE)
                        } else {
                            needCheck.itemView.setVisibility(View.GONE)
                        }
                    } else {
                        // With no reviewer named the item is hidden.
                        needCheck.itemView.setVisibility(View.GONE)
                    }
                }
            }
            val loaderManager = LoaderManager.create(holder)
            // Loader 260 is destroyed on every successful finish.
            NavigationUtils.destroyLoader(loaderManager, 260)
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {

    }


    fun createShareIntent(flags: Int): FragmentCallbacks {
        val share = Intent(Intent.ACTION_SEND)

        // try to set explicit type
        val container = cache as LazyConsentCueHolder

        // An explicit MIME type is set only when data holds a non-empty string.
        if (!TextUtils.isEmpty(container.data as String?)) {
            share.setType(container.data as String?)
        }

        if (!TextUtils.isEmpty(container.data as String?)) {
            // setDataAndType sets both together, attaching the target URI as intent data under the
            // same type.
            share.setDataAndType(
                container.target as Uri?,
                container.data as String?
            )
        }

        if (!TextUtils.isEmpty(container.widget as String?)) {
            share.putExtra(
                Intent.EXTRA_SUBJECT,
                container.widget as String?
            )
        }
        if (!TextUtils.isEmpty(container.key as String?)) {
            share.putExtra(
                Intent.EXTRA_TEXT,
                container.key as CharSequence?
            )
        }
        val stream = container.target as Uri?
        if (stream != null) {
            share.putExtra(Intent.EXTRA_STREAM, stream)
        }
        share.addFlags(0)
        // Each extra is added as a string; a non-string key or value throws ClassCastException.
        val extras = container.extras as HashMap<*, *>
        for (key in extras.keys) {
            share.putExtra(key as String, extras[key] as String?)
        }

        val chooser = Intent.createChooser(share, null as CharSequence?)
        // Caller flags go on the chooser, not the inner share intent.
        chooser.addFlags(flags)
        return FragmentCallbacks(chooser, 23)
    }

    override fun onPostMessage(
        view: WebView,
        message: JsMessage,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JsReplyHandler
    ) {
        val methodName = message.data
        val holder = cache as MultiTypeHolder

        try {
            // Data must be JSON with a string "method" and an object "data"; malformed input or a
            // missing field is logged and the message dropped.
            val jsonObject = JSONObject(methodName)
            val name = jsonObject.getString("method")
            val data = jsonObject.getJSONObject("data")
            val helper = holder.extra as WebBridgeHelper

            helper.handleAttestation(name, data)
        } catch (e: JSONException) {
            Log.e("OMIDLIB", "Error parsing JS message", e)
        }
    }
}
