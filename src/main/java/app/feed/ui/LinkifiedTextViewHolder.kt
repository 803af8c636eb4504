/*
 * Turns each underlined range of a TextView's inflated text into a clickable link styled with a
 * badge, and passes link taps to the feed listener as a warning carrying linkUrl.
 */
package app.feed.ui

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener
import com.zennezo.R
import com.zennezo.utils.ViewActionListener
import spans.BadgeSpan
import spans.LinkSpan

class LinkifiedTextViewHolder(view: View,
                              val linkListener: FeedActionListener?)
    : RecyclerView.ViewHolder(view), ViewActionListener {

    var linkUrl: String? = null

    init {
        val textView = view as TextView
        val text = textView.text
        // Null or empty text is left as it is, and then no movement method is set.
        if (text != null && text.isNotEmpty()) {
            val spannableString = SpannableStringBuilder.valueOf(text)
            val spans = spannableString.getSpans(0, spannableString.length, UnderlineSpan::class.java)
            for (span in spans) {
                val start = spannableString.getSpanStart(span)
                val end = spannableString.getSpanEnd(span)
                val flags = spannableString.getSpanFlags(span)
                // Each link span gets an empty URL and this holder as its action listener, so taps
                // reach onViewAction; it keeps the underline's range and flags, and the underline
                // is then removed.
                spannableString.setSpan(LinkSpan("", this), start, end, flags)
                spannableString.setSpan(BadgeSpan(textView.context, R.drawable.badge_link), start, end, flags)
                spannableString.removeSpan(span)
            }
            textView.text = spannableString
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * action and data are ignored; linkUrl is null unless it is set from outside this class.
     */
    override fun onViewAction(view: View, action: Any, data: String?) {
        if (linkListener != null) {
            linkListener.onWarning(linkUrl)
        }
    }

}
