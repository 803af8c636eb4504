/*
 * Extends the article author row with an author biography. bind runs the base author binding and
 * then renders the biography HTML into its own text view. Link taps in that text go to the
 * injected callback. The updated-date subtitle is suppressed, and the author name uses an
 * Ask-Heidi-specific format.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.content.model.articles.Author;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.adapter.articles.ArticleActionListener;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.HtmlUtils;
import com.qualalia.view.R;

public class ArticleAskHeidiBiographyViewHolder extends ArticleAuthorViewHolder {
    public final ClickableSpanCallback linkCallback;
    public final TextView biographyView;

    public ArticleAskHeidiBiographyViewHolder(
            @NonNull final View itemView,
            @NonNull final ArticleActionListener actionListener,
            @NonNull final ClickableSpanCallback linkCallback) {
        super(itemView, actionListener);
        this.biographyView = itemView.findViewById(R.id.author_biography);
        this.linkCallback = linkCallback;
    }

    @Override
    public void bind(@NonNull NativeArticle article) {
        // super.bind calls back into this class's onBindAuthorName and, when the article has
        // neither a medical reviewer nor a fact checker, into the empty onBindUpdatedDate.
        super.bind(article);
        // The author is non-null here because super.bind throws on a missing author before this
        // line runs.
        bindBiography(this.biographyView, article.getAuthor());
    }

    public final void bindBiography(
            @NonNull final TextView biographyView,
            @NonNull final Author author) {
        biographyView.setText(HtmlUtils.fromHtml(author.getBiography()));
        // Links are updated after setText, so they are the spans that are actually in the view's
        // text.
        HtmlUtils.updateLinks(biographyView, this.linkCallback);
    }

    @Override
    public void onBindUpdatedDate(@NonNull TextView subtitleView, ImageView reviewIconView, @NonNull NativeArticle article) {
        // do nothing here
    }

    @Override
    public void onBindAuthorName(@NonNull TextView nameView, @NonNull Author author) {
        Context context = itemView.getContext();
        nameView.setText(context.getString(R.string.native_article_author_name_ask_heidi_fmt,
                author.getFirstName(),
                author.getLastName()));
    }
}
