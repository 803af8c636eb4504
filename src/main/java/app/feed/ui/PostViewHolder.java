/*
 * Binds the byline area of an article post: an author line, a date or edit-history line with a
 * small badge icon, and a circle-cropped author avatar. bindPost picks one of four layouts based
 * on which optional categories the article carries. Each layout runs bindAuthor before the date
 * helper, because bindAuthor hides badgeView and the date helpers receive that view and may show
 * it again. Names with a profile link become clickable through applyLinks, whose return value
 * tells the caller to enable link movement on the text view.
 */
package app.feed.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ClickListenerWrapper;
import app.article.adapter.FeedCardListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import spans.BadgeSpan;
import spans.LinkSpan;
import content.articles.Article;
import content.articles.ArticleCategory;
import transformations.CircleCropDefault;
import com.zennezo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public final ImageLoader imageLoader;
    public final FeedCardListener listener;

    public final TextView dateView;
    public final TextView titleView;
    public final ImageView imageView;
    public final ImageView badgeView;
    /**
     * Chosen once per holder: month first for United States contexts, day first otherwise.
     */
    public final String dateFormat;
    /**
     * Shared by every LinkSpan this holder creates, so all name links go through the same wrapper.
     */
    public final ClickListenerWrapper dateClickListener = new ClickListenerWrapper(this, 2);

    public PostViewHolder(View itemView, ImageLoader imageLoader, FeedCardListener listener) {
        super(itemView);
        this.imageLoader = imageLoader;
        this.listener = listener;
        this.titleView = itemView.findViewById(2131427528);
        this.dateView = itemView.findViewById(2131427523);
        this.imageView = itemView.findViewById(2131428760);
        this.badgeView = itemView.findViewById(2131428678);
        dateFormat = CommonUtils.isUnitedStates(itemView.getContext()) ? "MMMM d, yyyy" : "d MMMM, yyyy";
    }

    /**
     * When link is non-empty, spans the whole text with a link, and also with the badge style when
     * isPrimary is set. For a null or empty link it returns false and leaves the text untouched,
     * so callers enable LinkMovementMethod only when something is clickable.
     */
    public final boolean applyLinks(SpannableString spannable, String link, boolean isPrimary) {
        if (!TextUtils.isEmpty(link)) {
            spannable.setSpan(new LinkSpan(link, dateClickListener), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (isPrimary) {
                spannable.setSpan(new BadgeSpan(itemView.getContext(), 2131296271), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return true;
        }
        return false;
    }

    public void bindPost(Article article) {
        // photo is required; a post without it fails here with a NullPointerException before any
        // view is touched.
        ArticleCategory author = Objects.requireNonNull(article.photo);
        // The first match wins: without a date view only the author is shown; a banner gives
        // author plus event line; otherwise a thumbnail gives the history line; otherwise author
        // plus plain date.
        if (dateView == null) {
            bindAuthor(titleView, author);
        } else {
            ArticleCategory editor = article.banner;
            if (editor != null) {
                bindAuthor(titleView, author);
                bindEvent(dateView, badgeView, editor, article.createdAt);
            } else {
                ArticleCategory coauthor = article.thumbnail;
                if (coauthor != null) {
                    // bindHistory binds the title itself, which is why this branch has no
                    // bindAuthor call.
                    bindHistory(dateView, badgeView, author, coauthor, article.updatedAt);
                } else {
                    bindAuthor(titleView, author);
                    bindDate(dateView, badgeView, article);
                }
            }
        }

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        CommonUtils.requirePositiveSize(lp);
        // An empty avatar URL is handed to the loader as null.
        String imageUrl = TextUtils.isEmpty(author.imageUrl) ? null : author.imageUrl;
        // The loader must be an ImageLoaderImpl, or the cast fails.
        ImageRequest request = ((ImageLoaderImpl) this.imageLoader).loadUrl(imageUrl);
        // The request is sized from the image view's layout params, which requirePositiveSize
        // checks first.
        request.resize(lp.width, lp.height);
        request.placeholder(2131231841);
        request.transform(CircleCropDefault.INSTANCE);
        request.into(imageView);
    }

    public final String formatAuthor(ArticleCategory category) {
        return itemView.getContext().getString(2132018699, category.getName(), category.professionalTitle);
    }

    public final String formatDate(long timestamp) {
        String date = "";
        // Long.MIN_VALUE marks a missing time and yields an empty string instead of a formatted
        // epoch date.
        if (timestamp != Long.MIN_VALUE) {
            Context context = itemView.getContext();
            date = context.getString(2132018718,  new SimpleDateFormat(dateFormat, Locale.getDefault())
                    .format(new Date(timestamp)));
        }
        return date;
    }

    public void bindAuthor(TextView titleView, ArticleCategory author) {
        SpannableString name = new SpannableString(titleView.getContext()
                        .getString(2132018723, formatAuthor(author)));
        // Passing false gives the author line no badge style, unlike the editor names in the date
        // lines.
        if (applyLinks(name, author.profileUrl, false)) {
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        titleView.setText(name);
        badgeView.setVisibility(View.GONE);
    }

    public void bindDate(final TextView dateView, ImageView imageView, final Article article) {
        CharSequence dateMessage = null;
        Context context = dateView.getContext();
        int resId = -1;
        // Falls back from creation time to update time to last sync time. Only the first two set
        // an icon, so a sync-only or timeless article hides the badge. With no time at all, the
        // text is set to null.
        if (article.createdAt != Long.MIN_VALUE) {
            CharSequence pattern = context.getText(2132018708);
            // The first template slot gets an empty string, so only the date fills the second.
            dateMessage = TextUtils.expandTemplate(pattern, "", formatDate(article.createdAt));
            resId = 2131231482;
        } else if (article.updatedAt != Long.MIN_VALUE) {
            CharSequence pattern = context.getText(2132018703);
            dateMessage = TextUtils.expandTemplate(pattern, "", formatDate(article.updatedAt));
            resId = 2131231387;
        } else if (article.lastSyncTime != Long.MIN_VALUE) {
            String date = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(article.lastSyncTime));
            // This branch formats the date itself instead of calling formatDate, and it takes the
            // context of the holder's own dateView rather than of the parameter.
            dateMessage = this.dateView.getContext().getString(2132017635, date);
        }
        if (imageView != null) {
            if (resId != -1) {
                imageView.setImageResource(resId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        dateView.setText(dateMessage);
    }

    private void bindHistory(final TextView dateView, ImageView imageView, ArticleCategory current, ArticleCategory original, long updatedAt) {
        Context context = dateView.getContext();
        bindAuthor(titleView, current);
        SpannableString name = new SpannableString(formatAuthor(original));
        if (applyLinks(name, original.profileUrl, true)) {
            dateView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        String date = formatDate(updatedAt);
        CharSequence pattern = context.getText(2132018724);
        CharSequence patternArgs = TextUtils.expandTemplate(pattern, name);
        // Authors are compared by id; two categories with equal ids use the template that carries
        // only the date and drops the linked name.
        if (!TextUtils.equals(current.id, original.id)) {
            // Different authors.
            CharSequence exactPattern = context.getString(2132018703);
            dateView.setText(TextUtils.expandTemplate(exactPattern, patternArgs, date));
        } else {
            // Same authors.
            CharSequence exactPattern = context.getString(2132018704);
            dateView.setText(TextUtils.expandTemplate(exactPattern, date));
        }
        // Requires a non-null imageView; bindPost passes badgeView, which bindAuthor has just
        // hidden.
        imageView.setImageResource(2131231387);
        imageView.setVisibility(View.VISIBLE);
    }

    private void bindEvent(final TextView dateView, ImageView imageView, ArticleCategory editor, long createdAt) {
        Context context = dateView.getContext();
        // The editor's name and dateModified fill one string, which becomes clickable and
        // badge-styled when the editor has a profile URL.
        SpannableString name = new SpannableString(context.getString(2132018701, formatAuthor(editor), editor.dateModified));
        if (applyLinks(name, editor.profileUrl, true)) {
            dateView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        CharSequence pattern = context.getText(2132018708);
        // Nested templates: the linked name fills the inner template, and that result plus the
        // formatted creation date fill the outer one.
        CharSequence exactPattern = TextUtils.expandTemplate(pattern,
                TextUtils.expandTemplate(context.getText(2132018724), name), formatDate(createdAt));
        dateView.setText(exactPattern);
        imageView.setImageResource(2131231482);
        imageView.setVisibility(View.VISIBLE);
    }

}
