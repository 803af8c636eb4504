/*
 * Row in an "in this article" list that shows a link title with a colored bullet in front and an
 * arrow image at its end. buildLinkSpan builds that styled text from a WidgetLinkItem. bind passes
 * the text to ArticleTextViewHolder and stores the item. A click on the row sends the item's
 * anchor link to the optional ClickableSpanCallback.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.BulletSpan;
import com.qualalia.view.R;

public class InThisArticleLinkViewHolder extends ArticleTextViewHolder implements View.OnClickListener {

    @Nullable
    public final ClickableSpanCallback clickCallback;
    /**
     * Null until the first bind; clicks are ignored while it is null.
     */
    public WidgetLinkItem link;

    public InThisArticleLinkViewHolder(View itemView, @Nullable ClickableSpanCallback clickCallback) {
        super(itemView);
        this.clickCallback = clickCallback;
        itemView.setOnClickListener(this);
    }

    @NonNull
    public static SpannableString buildLinkSpan(Context context, WidgetLinkItem item) {
        int bulletColor = UIUtils.getColor(context, R.color.secondary2_5);
        int bulletRadius = context.getResources().getDimensionPixelSize(R.dimen.in_this_article_bullet_radius);
        int bulletGaps = context.getResources().getDimensionPixelSize(R.dimen.in_this_article_bullet_gaps);

        CharSequence title = TextUtils.concat(item.getTitle(), context.getString(R.string.in_this_article_item_end_gap));
        SpannableString underlined = new SpannableString(title);
        underlined.setSpan(new BulletSpan(bulletColor, bulletGaps, bulletRadius), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        underlined.setSpan(new ImageSpan(context, R.drawable.ic_in_this_article_arrow, ImageSpan.ALIGN_BASELINE), title.length() - 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return underlined;
    }

    public void bind(WidgetLinkItem item) {
        // The text is bound before the item is stored, and findView below supplies the text view
        // the superclass renders into.
        super.bind(buildLinkSpan(itemView.getContext(), item));
        link = item;
    }

    @Override
    public void onClick(View v) {
        if (clickCallback != null && link != null) {
            // Only the anchor link is passed, so the callback handles the tap the same way as a
            // link inside article text.
            clickCallback.onLinkClick(v, link.getAnchorLink());
        }
    }

    @Override
    public TextView findView(@NonNull View itemView) {
        return itemView.findViewById(android.R.id.text1);
    }
}
