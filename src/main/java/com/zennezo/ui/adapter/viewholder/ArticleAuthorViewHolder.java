/*
 * Binds the author block of a native article: a name line, an optional subtitle with review or
 * update information, a review icon and a round avatar. bind chooses one of three subtitle forms,
 * checked in order: medical review, fact check, then last-updated date. When the layout has no
 * subtitle view, bind shows only the name. A name becomes tappable through CustomURLSpan when it
 * has a profile URL, and every such tap reaches the ArticleActionListener through
 * authorLinkCallback. Subclasses override the onBind hooks to change single parts while bind keeps
 * the call order.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.Author;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.adapter.articles.ArticleActionListener;
import com.zennezo.ui.adapter.articles.BaseArticleAdapter;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

import java.util.Objects;

public class ArticleAuthorViewHolder extends RecyclerView.ViewHolder {
    /**
     * Forwards taps on links built by applyUrlSpan to actionListener.onAuthorClick with the link's
     * URL. The field is read at tap time, so it does not matter that this initializer runs before
     * the constructor assigns actionListener.
     */
    public final ClickableSpanCallback authorLinkCallback = new ClickableSpanCallback() {
        @Override
        public void onLinkClick(View view, String url) {
            actionListener.onAuthorClick(view, url);
        }
    };

    @NonNull
    public final ArticleActionListener actionListener;
    @NonNull
    public final TextView nameView;
    /**
     * Null when the layout has no article_author_subtitle view. bind then binds only the name and
     * the avatar.
     */
    @Nullable
    public final TextView subtitleView;
    @NonNull
    public final ImageView avatarView;
    @NonNull
    public final ImageView reviewIconView;
    @NonNull
    public final String dateFormat;

    public ArticleAuthorViewHolder(
            @NonNull View view,
            @NonNull final ArticleActionListener actionListener) {
        super(view);
        this.actionListener = actionListener;
        nameView = view.findViewById(R.id.author_name);
        subtitleView = view.findViewById(R.id.article_author_subtitle);
        avatarView = view.findViewById(R.id.native_article_author_image);
        reviewIconView = view.findViewById(R.id.medical_review_icon);
        // The date format is fetched once per holder and reused for every date this holder
        // formats.
        dateFormat = BaseArticleAdapter.getDateFormat(view.getContext());
    }

    /**
     * Covers the whole spannable with one link when url is non-empty, and with an optional
     * semibold font. It returns whether a link was added, so callers set LinkMovementMethod only
     * when needed. A null or empty URL leaves the text untouched and returns false.
     */
    public final boolean applyUrlSpan(
            @NonNull Spannable spannable,
            @Nullable String url,
            boolean semibold) {
        if (!TextUtils.isEmpty(url)) {
            spannable.setSpan(
                    new CustomURLSpan(url, authorLinkCallback),
                    0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (semibold) {
                spannable.setSpan(
                        new FontSpan(itemView.getContext(), R.font.opensans_semibold),
                        0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return true;
        }
        return false;
    }

    public void bind(@NonNull NativeArticle article) {
        // Throws NullPointerException when the article has no author, before any view is changed.
        @NonNull Author author = Objects.requireNonNull(article.getAuthor());

        if (subtitleView != null) {
            // A medical reviewer takes priority: when both a reviewer and a fact checker are set,
            // only the medical review is shown.
            if (article.getMedicalReviewer() != null) {
                onBindAuthorName(nameView, author);
                onBindMedicalReview(
                        subtitleView,
                        reviewIconView,
                        article.getMedicalReviewer(),
                        formatReviewDate(article.getMedicalReviewDate()));
            } else if (article.getFactChecker() != null) {
                // onBindFactChecker binds the author name itself, so this branch does not call
                // onBindAuthorName.
                onBindFactChecker(
                        nameView,
                        subtitleView,
                        reviewIconView,
                        author,
                        article.getFactChecker(),
                        formatReviewDate(article.getFactCheckDate()));
            } else {
                onBindAuthorName(nameView, author);
                onBindUpdatedDate(subtitleView, reviewIconView, article);
            }
        } else {
            onBindAuthorName(nameView, author);
        }

        onBindAvatar(avatarView, author);
    }

    @Nullable
    public String getDateText(@NonNull NativeArticle article) {
        // Long.MIN_VALUE marks a missing date, and null is returned then. The context is taken
        // from subtitleView, so this method needs that view to exist.
        long updatedDate = article.getLastUpdatedDate();
        if (updatedDate != Long.MIN_VALUE) {
            String formatDate = DateFormatUtils.formatDate(dateFormat, updatedDate);
            return subtitleView.getContext().getString(
                    R.string.date_updated_pattern, formatDate);
        }
        return null;
    }

    public void onBindUpdatedDate(
            @NonNull  final TextView subtitleView,
            @Nullable final ImageView reviewIconView,
            @NonNull  final NativeArticle article) {
        // Shows the first available date among the medical review date, the fact-check date and
        // the last-updated date. The two review dates come with an icon; the plain update date
        // hides it.
        CharSequence updateDateText = null;
        // -1 means no icon was chosen, so the review icon is hidden further down.
        int reviewIconRes = -1;
        Context context = subtitleView.getContext();
        if (article.getMedicalReviewDate() != Long.MIN_VALUE) {
            // The empty string fills the template's ^1 slot, so only the date part appears. For
            // example, a review date without a reviewer gives the medical-review sentence with no
            // name and the ic_med_reviewed icon.
            updateDateText = TextUtils.expandTemplate(
                    context.getText(R.string.native_article_medical_review_template),
                    "",
                    formatReviewDate(article.getMedicalReviewDate()));
            reviewIconRes = R.drawable.ic_med_reviewed;
        } else if (article.getFactCheckDate() != Long.MIN_VALUE) {
            updateDateText = TextUtils.expandTemplate(
                    context.getText(R.string.native_article_fact_checked_fmt),
                    "",
                    formatReviewDate(article.getFactCheckDate()));
            reviewIconRes = R.drawable.ic_fact_checked;
        } else {
            String dateText = getDateText(article);
            if (dateText != null) {
                updateDateText = dateText;
            }
        }
        if (reviewIconView != null) {
            if (reviewIconRes != -1) {
                reviewIconView.setImageResource(reviewIconRes);
                reviewIconView.setVisibility(View.VISIBLE);
            } else {
                reviewIconView.setVisibility(View.GONE);
            }
        }
        // With no date at all, null clears any subtitle left from an earlier binding.
        subtitleView.setText(updateDateText);
    }

    public void onBindAuthorName(
            @NonNull TextView nameView,
            @NonNull Author author) {
        SpannableString spannableString = new SpannableString(
                nameView.getContext().getString(R.string.native_article_written_by_fmt, getAuthorName(author)));
        if (applyUrlSpan(spannableString, author.getProfileUrl(), /*semibold*/ false)) {
            nameView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        nameView.setText(spannableString);
        // Always hides the holder's own review icon. onBindMedicalReview and onBindFactChecker run
        // after this method and show the icon again, so swapping that order would leave the icon
        // hidden.
        this.reviewIconView.setVisibility(View.GONE);
    }

    public void onBindMedicalReview(
            @NonNull final TextView subtitleView,
            @NonNull final ImageView reviewIconView,
            @NonNull final Author reviewer,
            @NonNull final String reviewDate) {
        Context context = subtitleView.getContext();
        String authorName = getAuthorName(reviewer);
        // The reviewer's name and professional title form one span target, shown semibold when it
        // links to a profile URL.
        SpannableString reviewerName = new SpannableString(context.getString(
                R.string.native_article_author_name_medical_reviewer_wrapper_fmt,
                authorName, reviewer.getProfessionalTitle()));
        if (applyUrlSpan(reviewerName, reviewer.getProfileUrl(), /*semibold*/ true)) {
            subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The linked reviewer name is nested into the written-by template and then into the
        // medical-review template. expandTemplate keeps the link and font spans through both
        // steps.
        CharSequence written = TextUtils.expandTemplate(
                context.getText(R.string.native_article_written_by_template),
                reviewerName);
        CharSequence medicalText = TextUtils.expandTemplate(
                context.getText(R.string.native_article_medical_review_template),
                written,
                reviewDate);
        subtitleView.setText(medicalText);
        reviewIconView.setImageResource(R.drawable.ic_med_reviewed);
        reviewIconView.setVisibility(View.VISIBLE);
    }

    @NonNull
    public final String formatReviewDate(long medicalReviewDate) {
        // Returns the formatted date wrapped in the review-date format, or an empty string for
        // Long.MIN_VALUE, so templates get an empty slot instead of a bogus date.
        return medicalReviewDate != Long.MIN_VALUE
                ? itemView.getContext().getString(
                        R.string.native_article_review_date_part_fmt,
                        DateFormatUtils.formatDate(
                                dateFormat,
                                medicalReviewDate))
                : "";
    }

    public void onBindFactChecker(
            @NonNull final TextView nameView,
            @NonNull final TextView subtitleView,
            @NonNull final ImageView reviewIconView,
            @NonNull Author author,
            @NonNull Author factChecker,
            @NonNull String checkDate) {
        Context context = subtitleView.getContext();
        onBindAuthorName(nameView, author);

        SpannableString factCheckerName = new SpannableString(getAuthorName(factChecker));
        if (applyUrlSpan(factCheckerName, factChecker.getProfileUrl(), /*semibold*/ true)) {
            subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // True when the author and the fact checker have different ids; TextUtils.equals also
        // counts two null ids as equal. When they match, only the check date is shown after the
        // author's name line.
        final boolean hasAuthor = !TextUtils.equals(author.getId(), factChecker.getId());

        if (hasAuthor) {
            CharSequence written = TextUtils.expandTemplate(
                    context.getText(R.string.native_article_written_by_template),
                    factCheckerName);
            CharSequence text = TextUtils.expandTemplate(
                    context.getString(R.string.native_article_fact_checked_fmt), written, checkDate);

            subtitleView.setText(text);
        } else {
            CharSequence text = TextUtils.expandTemplate(
                    context.getString(R.string.native_article_fact_checked_only_date_fmt), checkDate);

            subtitleView.setText(text);
        }

        reviewIconView.setImageResource(R.drawable.ic_fact_checked);
        reviewIconView.setVisibility(View.VISIBLE);
    }

    @NonNull
    public final String getAuthorName(@NonNull Author author) {
        return itemView.getContext().getString(
                R.string.native_article_author_name_fmt,
                author.getFirstName(), author.getLastName());
    }

    public void onBindAvatar(@NonNull final ImageView avatarView, @NonNull Author author) {
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        CommunityEntryViewHolder.validate(layoutParams);
        // Turns an empty avatar URL into null: Picasso rejects an empty path but accepts null and
        // then shows only the circular placeholder.
        String avatarUrl = !TextUtils.isEmpty(author.getAvatarUrl()) ? author.getAvatarUrl() : null;

        UIUtils.getImageLoader(avatarView.getContext())
                .load(avatarUrl)
                .resize(layoutParams.width, layoutParams.height)
                .placeholder(R.drawable.placeholder_circle)
                .transform(PicassoRoundedImageTransformation.INSTANCE)
                .into(avatarView);
    }
}
