/*
 * Replaces the author-name line with a bold name. When the author has a biography, the name links
 * to the in-page biography anchor. The name is built as a spanned string and then placed into a
 * wrapper template with TextUtils.expandTemplate, which keeps its spans. Taps on the name go to
 * the callback given to the constructor, not to the base class's profile-link handler.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.content.model.articles.Author;
import com.zennezo.ui.adapter.articles.ArticleActionListener;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public class ArticleAuthorAskHeidiViewHolder extends ArticleAuthorViewHolder {
    /**
     * The name's link target becomes "#authorBio", a fragment that authorLinkCallback2 receives
     * when the name is tapped.
     */
    public static final String ANCHOR_ID_AUTHOR_BIO = "authorBio";
    public final ClickableSpanCallback authorLinkCallback2;

    public ArticleAuthorAskHeidiViewHolder(
            @NonNull final View itemView,
            final ArticleActionListener actionListener,
            @NonNull final ClickableSpanCallback authorLinkCallback2) {
        super(itemView, actionListener);
        this.authorLinkCallback2 = authorLinkCallback2;
    }

    @Override
    public void onBindAuthorName(@NonNull TextView nameView, @NonNull Author author) {
        Context context = nameView.getContext();
        SpannableString spannableString = new SpannableString(
                context.getString(
                        R.string.native_article_author_name_heidi_fmt,
                        author.getFirstName(),
                        author.getLastName()));
        // The bold font covers the whole formatted first and last name.
        spannableString.setSpan(
                new FontSpan(context, R.font.montserrat_bold),
                0,
                spannableString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The link points at the biography, so an author with a null or empty biography gets a
        // bold but untappable name.
        boolean isBiographyAvailable = !TextUtils.isEmpty(author.getBiography());
        if (isBiographyAvailable) {
            spannableString.setSpan(
                    new CustomURLSpan("#" + ANCHOR_ID_AUTHOR_BIO, this.authorLinkCallback2),
                    0,
                    spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // expandTemplate puts the spanned name into the template's ^1 slot and keeps its font and
        // link spans in the result.
        SpannableStringBuilder text = SpannableStringBuilder.valueOf(TextUtils.expandTemplate(
                context.getText(R.string.native_article_author_name_wrapper_ask_heidi_template), spannableString));

        // Only a linked name needs LinkMovementMethod; otherwise the view's movement method is
        // left unchanged.
        if (isBiographyAvailable) {
            nameView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        nameView.setText(text);
    }
}
