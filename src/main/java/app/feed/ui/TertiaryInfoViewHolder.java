/*
 * Binds an Article into the shared ItemViewHolder slots. The title slot shows the category,
 * coloured with the theme's tertiary text colour and placed into a string template. The primary
 * and secondary slots get the article's title and subtitle, and the icon slot is left unchanged.
 * Every bind method casts its data to Article, so only Article items may reach this holder.
 */
package app.feed.ui;

import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennezo.R;

import app.ads2.Article;
import app.adapter2.ContentAdapter;
import com.zennezo.utils.CommonUtils;

public final class TertiaryInfoViewHolder extends ItemViewHolder {

    /**
     * Resolved once from the theme in the constructor and reused for every category span.
     */
    public final int tertiaryColor;

    public TertiaryInfoViewHolder(View itemView, ContentAdapter callbacks) {
        super(itemView, itemView, null, callbacks, null);
        this.tertiaryColor = CommonUtils.getThemeColor(android.R.attr.textColorTertiary, itemView.getContext());
    }

    @Override
    public final void bindIcon(ImageView view, Parcelable data) {
        Article article = (Article) data;
    }

    @Override
    public final void bindTitle(TextView view, Parcelable data) {
        String category = ((Article) data).category;
        // A null or empty category hides the title view, so it takes no space.
        if (!TextUtils.isEmpty(category)) {
            // Create highlighted text from template.
            SpannableString spannedText = new SpannableString(category);
            CharacterStyle span = new ForegroundColorSpan(tertiaryColor);
            // The span covers the whole category text, for example 0 to 6 for a six-letter
            // category. expandTemplate keeps the argument's spans, so only the inserted category
            // gets the tertiary colour.
            spannedText.setSpan(span, 0, spannedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            view.setText(TextUtils.expandTemplate(
                    view.getResources().getText(R.string.label_template_tertiary_to_primary_icon),
                    spannedText));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void bindPrimary(TextView view, Parcelable data) {
        Article article = (Article) data;
        view.setText(article.title);
    }

    @Override
    public final void bindSecondary(TextView view, Parcelable data) {
        Article article = (Article) data;
        view.setText(article.subtitle);
    }
}
