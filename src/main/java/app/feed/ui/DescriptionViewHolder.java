/*
 * Shows an optional title and an optional body text with tappable spans. Taps on those spans come
 * back through onViewAction and go to the FeedActionListener as name taps. bind hides each view
 * whose text is empty and shows or hides the divider together with the body.
 */
package app.feed.ui;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.article.adapter.FeedActionListener;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;

public final class DescriptionViewHolder extends RecyclerView.ViewHolder implements ViewActionListener {
    public final FeedActionListener listener;
    public final TextView titleView;
    public final TextView bodyView;

    public DescriptionViewHolder(View itemView, FeedActionListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(R.id.text_description_2);
        bodyView = (TextView) itemView.findViewById(R.id.text_body);
    }

    @Override
    public void onViewAction(View v, Object part, String string) {
        if (listener != null) {
            listener.onNameTap(v, string);
        }
    }

    public void bind(CharSequence text, String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(text)) {
            bodyView.setVisibility(View.GONE);
            // Text is cleared as well as hidden, so a recycled holder keeps no old body.
            bodyView.setText(null);
            // The divider is optional in the layout, hence the null check.
            View v = itemView.findViewById(R.id.divider);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        } else {
            boolean applyMovementMethod = false;
            // Text that is already Spannable is handed to bindSpanOwner as is; any other text is
            // first turned into a spannable builder.
            if (text instanceof Spannable) {
                Spannable ssb = (Spannable) text;
                applyMovementMethod = EventViewHolder.bindSpanOwner(ssb, this);
            } else {
                // A plain string is parsed as HTML. Spanned but not Spannable text is copied into
                // a builder, so that its URL spans can be replaced with spans that report to this
                // holder.
                if (!(text instanceof Spanned)) {
                    text = CommonUtils.fromHtml(text.toString());
                }
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
                text = ssb;
                applyMovementMethod = CommonUtils.replaceUrlSpans(ssb, this);
            }
            // Link handling is switched on only when the span helper returned true.
            if (applyMovementMethod) {
                bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            bodyView.setText(text);
            bodyView.setVisibility(View.VISIBLE);
            View v = itemView.findViewById(R.id.divider);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }
}
