package uihelpers

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.zennezo.R
import com.zennezo.utils.spans.WebUrlClickableSpan
import java.util.LinkedList
import spans.BadgeSpan

/**
 * Keeps a legal / terms text (login, reset password, registration and consent screens) centred
 * while it is short, and aligned to the start once it is long or consent checkboxes are shown
 * next to it, so it lines up with them. Registered by watchLegalText (no
 * checkboxes) and watchLegalTextWithCheckboxes (on both the text and the checkbox container, so
 * either one's layout re-evaluates it). It stays registered: the checkboxes come and go with the
 * consent configuration and the text's line count changes with its content and width.
 * Same rule as the consent bullet text (app.dispatch6.LayoutChangeListener mode 0).
 */
class LegalTextLayoutListener(
    private val legalTextView: TextView,
    private val checkboxes: ViewGroup?,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val gravity = gravityFor(legalTextView.lineCount, checkboxes?.let { hasVisibleCheckbox(it) } ?: false)
        // Only a real change is applied: setGravity relayouts, which would run this again.
        if (legalTextView.gravity != gravity) {
            legalTextView.gravity = gravity
        }
    }

    companion object {
        /** Text of this many lines or fewer is centred when no checkbox is shown. */
        const val MAX_CENTERED_LINES = 5

        @JvmStatic
        fun gravityFor(lineCount: Int, checkboxesShown: Boolean): Int =
            if (lineCount <= MAX_CENTERED_LINES && !checkboxesShown) Gravity.TOP or Gravity.CENTER_HORIZONTAL
            else Gravity.TOP or Gravity.START

        /** True when the container (shown) holds a shown checkbox or switch, at any depth. */
        @JvmStatic
        fun hasVisibleCheckbox(group: ViewGroup): Boolean {
            if (group.visibility != View.VISIBLE) return false
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child.visibility != View.VISIBLE) continue
                if (child is CompoundButton) return true
                if (child is ViewGroup && hasVisibleCheckbox(child)) return true
            }
            return false
        }

        @JvmStatic
        fun watchLegalText(legalTextView: TextView) {
            legalTextView.addOnLayoutChangeListener(LegalTextLayoutListener(legalTextView, null))
        }

        /**
         * One listener is registered on both views, so a layout change in either one runs it.
         */
        @JvmStatic
        fun watchLegalTextWithCheckboxes(legalTextView: TextView, checkboxes: ViewGroup) {
            val listener = LegalTextLayoutListener(legalTextView, checkboxes)
            legalTextView.addOnLayoutChangeListener(listener)
            checkboxes.addOnLayoutChangeListener(listener)
        }

        /**
         * The text marks each link with a pair of tokens, "#1…#1" (terms) and "#2…#2" (do not sell
         * or share). Each pair gets a link span and an external-link badge, then the token
         * characters are deleted. A pair that is missing leaves its text unlinked, with its tokens
         * in place.
         */
        @JvmStatic
        fun applyClickableSpans(view: TextView, text: String, description: String?, subtitle: String?) {
            val ssb = SpannableStringBuilder(text)
            val context = view.context
            val excluded = LinkedList<Pair<*, *>>()
            applyLinkSpan(context, text, ssb, R.string.terms_link, R.string.privacy_url, "#1", excluded,
                description, subtitle)
            applyLinkSpan(context, text, ssb, R.string.dnssli_link, R.string.dnssli_url, "#2", excluded,
                description, subtitle)

            // Remove the token markers once the spans are in place, the rightmost first (the
            // order of SwitchComparator kind 25), so earlier starts stay valid.
            excluded.sortWith { l, r -> (r.first as Int).compareTo(l.first as Int) }
            for (range in excluded) {
                val start = range.first as Int
                ssb.delete(start, (range.second as Int) + start)
            }
            view.text = ssb
            view.movementMethod = LinkMovementMethod.getInstance()
        }

        /**
         * Uses the last two occurrences of the pattern. The span runs from the start of the first
         * token to the start of the second, and both token ranges are recorded as (start, length).
         * Example: "see #1Terms#1" gives i=4, k=11, span [4,11) and ranges (4,2) and (11,2). Once
         * both tokens are removed, the span covers "Terms". A single occurrence adds nothing.
         */
        @JvmStatic
        fun applyLinkSpan(
            context: Context, text: String, ssb: SpannableStringBuilder, textId: Int, urlId: Int,
            pattern: String, excluded: LinkedList<Pair<*, *>>, description: String?, subtitle: String?,
        ) {
            val k = text.lastIndexOf(pattern)
            if (k > -1) {
                val i = text.lastIndexOf(pattern, k - 1)
                if (i > -1 && i < k) {
                    val span = WebUrlClickableSpan(urlId, textId).setTracking(description, subtitle)
                    ssb.setSpan(span, i, k, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.setSpan(BadgeSpan(context, R.drawable.ic_external_link_12), i, k, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val count = pattern.length
                    excluded.add(Pair(i, count))
                    excluded.add(Pair(k, count))
                }
            }
        }
    }
}
