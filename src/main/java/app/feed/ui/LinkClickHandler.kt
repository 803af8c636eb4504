/*
 * Sends a click on a link or clickable span to a screen chosen by the integer kind given at
 * construction, with target cast to the type that kind expects. Most branches build a
 * DeepLinkHandler from the clicked string, sometimes attach the target as provider data, and start
 * the intent only if buildViewIntent returns one. Other branches pass the string to the target's
 * own link callback. Kind 0 reports the span's text and then selects a category on a size
 * comparison holder. If a kind is paired with the wrong target type, the click fails with
 * ClassCastException.
 */
package app.feed.ui

import android.content.Context
import android.net.Uri
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.deeplink.DeepLinkHandler
import app.offers.AddressCaptureDialogFragment
import app.registry.WeekCardViewHolder
import com.zennezo.R
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.consent.inappconsent.InAppConsentActivity
import com.zennezo.ui.SourcesActivity
import com.zennezo.ui.feeding.SymptomsRelatedContentActivity
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.ui.fragment.NativeArticleFragment2
import com.zennezo.ui.fragment.TipDetailFragment
import com.zennezo.utils.ViewActionListener

class LinkClickHandler(
    val target: Any,
    val kind: Int,
) : ViewActionListener {

    /**
     * s is the clicked link string. span is the clicked span object, and only kind 0 reads it.
     */
    override fun onViewAction(view: View, span: Any?, s: String?) {
        when (kind) {
            0 -> {
                val holder = target as SizeComparisonViewHolder
                val trackLink = holder.onTrackSelectCategoryLink
                // Text covered by the clicked span, if the view holds spanned text
                var linkText: CharSequence? = null
                if (view is TextView) {
                    val text = view.text
                    if (text is Spanned) {
                        // Both calls return -1 when the span is not attached to this text. The
                        // check then fails and linkText stays null. For a span covering "Fruit" at
                        // 10..15, linkText is "Fruit".
                        val spanStart = text.getSpanStart(span)
                        val spanEnd = text.getSpanEnd(span)
                        if (spanStart >= 0 && spanStart <= spanEnd) {
                            linkText = text.subSequence(spanStart, spanEnd)
                        }
                    }
                }
                trackLink(view, linkText?.toString())
                // Tracking runs before selection. The selection uses the holder's current
                // selectedItem, not the span text.
                holder.onSelectCategory(view, holder.selectedItem)
            }
            // A null link string is dropped with no action.
            1 -> if (s != null) (target as PagedSymptomSlideViewHolder).callback.onLinkClicked(view, s)
            2 -> {
                val builder = DeepLinkHandler()
                builder.setUrl(s)
                // Kind 2 requires the target to be a SourcesActivity, which is used directly as
                // the Context that starts the intent.
                val context: Context = target as SourcesActivity
                // buildViewIntent may return null. The click then does nothing.
                val intent = builder.buildViewIntent(context)
                if (intent != null) {
                    context.startActivity(intent)
                }
            }
            3 -> {
                val activity = target as SymptomsRelatedContentActivity
                // The click is tracked before the URI is parsed and the link is resolved, so it is
                // recorded even if no intent is built.
                activity.tracker.trackLinkClickSimple(activity, null, "medical_disclaimer", s)
                val uri = Uri.parse(s!!)
                val builder = DeepLinkHandler()
                builder.uri = uri
                builder.setProviderData(activity)
                val intent = builder.buildViewIntent(activity)
                if (intent != null) {
                    activity.startActivity(intent)
                }
            }
            4 -> (target as NativeArticleFragment).onLinkClicked(s)
            5 -> {
                val fragment = target as TipDetailFragment
                val uri = Uri.parse(s)
                // Only a string with no scheme that starts with "#" counts as an in-page anchor.
                // Every other link, including full URLs that carry a fragment, goes through the
                // deep link path below.
                if (uri.scheme == null && s!!.startsWith("#")) {
                    // In-page anchor: scroll to the child tagged with the anchor name
                    if (!TextUtils.isEmpty(s)) {
                        // The leading "#" is removed, so "#dosage" is matched against tags equal
                        // to "dosage".
                        var anchor: String = s
                        if (anchor.startsWith("#")) {
                            anchor = anchor.substring(1)
                        }
                        // When adsLayout is null the loop runs zero times and the click does
                        // nothing.
                        for (i in 0 until (fragment.adsLayout?.childCount ?: 0)) {
                            val child = fragment.adsLayout?.getChildAt(i)
                            if (child != null) {
                                val tag = child.getTag(R.id.anchor_tag)
                                if (tag != null && TextUtils.equals(tag.toString(), anchor)) {
                                    // y is the child's position inside its parent. Subtracting the
                                    // top margin keeps that margin on screen: with y 400 and
                                    // topMargin 16 the view scrolls to 384.
                                    val y = child.y.toInt()
                                    val top = if (child.layoutParams is ViewGroup.MarginLayoutParams) {
                                        y - (child.layoutParams as ViewGroup.MarginLayoutParams).topMargin
                                    } else {
                                        y
                                    }
                                    // The view scrolls smoothly over 250 ms, and the return stops
                                    // the search at the first matching child.
                                    fragment.scrollView?.smoothScrollTo(0, top, 250)
                                    return
                                }
                            }
                        }
                    }
                } else {
                    // requireContext throws if the fragment is not attached to a context.
                    val context = fragment.requireContext()
                    val builder = DeepLinkHandler()
                    builder.uri = uri
                    builder.setProviderData(fragment)
                    val intent = builder.buildViewIntent(context)
                    if (intent != null) {
                        fragment.startActivity(intent)
                    }
                }
            }
            // Null or empty link strings are ignored.
            6 -> if (!TextUtils.isEmpty(s)) {
                val context = view.context
                val builder = DeepLinkHandler()
                builder.setUrl(s)
                builder.setProviderData(target as BaseCallbackFragment)
                val intent = builder.buildViewIntent(context)
                if (intent != null) {
                    context.startActivity(intent)
                }
            }
            7 -> (target as NativeArticleFragment2).handleLink(s)
            8 -> {
                val builder = DeepLinkHandler()
                builder.setUrl(s)
                // The intent is started from the fragment, which must be attached for
                // requireContext to succeed.
                val fragment: Fragment = target as AddressCaptureDialogFragment
                val context = fragment.requireContext()
                val intent = builder.buildViewIntent(context)
                if (intent != null) {
                    fragment.startActivity(intent)
                }
            }
            // The string is passed on as is, including null.
            9 -> (target as WeekCardViewHolder).callback.onNameClick(view, s)
            10 -> {
                val context = view.context
                val builder = DeepLinkHandler()
                builder.setUrl(s)
                // The screen's own tracking (its description, "Hard_stop", tells it apart from the
                // separate consent screen).
                builder.setProviderData(target as HardStopConsentActivity)
                val intent = builder.buildViewIntent(context)
                if (intent != null) {
                    context.startActivity(intent)
                }
            }
            else -> {
                val context = view.context
                val builder = DeepLinkHandler()
                builder.setUrl(s)
                // Every kind other than 0 to 10 lands here and expects an InAppConsentActivity
                // target.
                builder.setProviderData(target as InAppConsentActivity)
                val intent = builder.buildViewIntent(context)
                if (intent != null) {
                    context.startActivity(intent)
                }
            }
        }
    }
}
