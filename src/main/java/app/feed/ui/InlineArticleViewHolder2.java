/*
 * Feed item holder for an inline article. On top of the base feed item binding, it keeps the
 * Article for impression events and shows an optional ad-classification label. For featured
 * content sources it loads the icon with rounded corners and an overlay drawable. bindArticle is
 * the entry point; it stores the article before calling the base bind, so the overrides here see
 * the new article if the base bind calls them. The impression factories build events from the
 * stored article and the given entry, and the main impression is null when there is no entry.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads2.ContentEntry;
import app.ads2.ContentSource;
import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.ArticleFeedbackEvent;
import app.tracking4.ModuleFeature;
import app.tracking4.RecommendedItemEvent;
import app.util.AbstractEncoder;
import com.zennezo.utils.CommonUtils;
import content.articles.Article;
import transformations.DrawableOverlayTransformation;
import transformations.RoundedCornersTransformation;

import java.util.ArrayList;

public final class InlineArticleViewHolder2 extends FeedItemViewHolder {
    public Article article;
    public final TextView textView;
    /**
     * Overlay drawable, bounded once to a 44dp square in the constructor and reused for every
     * featured image this holder binds.
     */
    public final Drawable placeholder;

    public InlineArticleViewHolder2(FeedActionListener feedActionListener, View root, ImageLoader imageLoader) {
        super(root, "Inline_article", feedActionListener, imageLoader);
        this.textView = (TextView) root.findViewById(2131429606);
        Context ctx = root.getContext();
        this.placeholder = CommonUtils.getDrawableCompat(ctx, 2131231617);
        // The same pixel value is used for both sides, so the bounds are square.
        int i = CommonUtils.dpToPx(ctx, 44.0f);
        this.placeholder.setBounds(0, 0, i, i);
    }

    @Override
    public final void bindImage(ContentEntry entry) {
        boolean isFeatured = false;

        // Only ContentSource entries can be featured; any other entry type, or null, falls back to
        // the base binding.
        if (entry instanceof ContentSource) {
            isFeatured = ((ContentSource) entry).featured2;
        }

        if (isFeatured) {
            ImageView icon = this.icon;
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            // The icon's layout width and height become the exact request size below, so they need
            // to be fixed pixel sizes rather than the negative match or wrap constants.
            CommonUtils.requirePositiveSize(lp);

            ImageLoaderImpl imageLoaderImpl = ((ImageLoaderImpl) this.imageLoader);

            String url = entry.imageUrl;
            ImageRequest imageRequest = imageLoaderImpl.loadUrl(url);

            int width = lp.width;
            int height = lp.height;
            imageRequest.override(width, height);
            imageRequest.fitCenter();
            imageRequest.dontAnimate();
            // The corner radius is read in pixels from a dimension resource.
            imageRequest.transform(new RoundedCornersTransformation(icon.getResources().getDimension(2131165643)));
            imageRequest.placeholder(2131231843);
            imageRequest.error(2131231843);
            imageRequest.transform(new DrawableOverlayTransformation(this.placeholder));

            imageRequest.into(icon);
        } else {
            super.bindImage(entry);
        }
    }

    @Override
    public final ModuleFeature createPreviewImpression(
            String source, String kind, String overrideModule, ContentEntry entry) {
        // The kind argument is ignored; the event depends only on source, override module, the
        // stored article and the entry.
        return new ArticleFeedbackEvent(source, overrideModule, this.article, entry);
    }

    @Override
    public final ModuleFeature createImpression(
            String source, String kind, String overrideModule, ContentEntry entry) {
        // No entry, no impression: callers get null.
        if(entry == null) {
            return null;
        } else {
            // Kind is fixed to Native_article whatever kind argument is passed.
            return new RecommendedItemEvent(source, "Native_article", overrideModule, this.article, entry, 2);
        }
    }

    public final void bindArticle(Article article, ContentEntry entry) {
        TextView textView;
        this.article = article;
        // The article is set before the base bind so that any override the base bind calls sees
        // this article, not the previous one.
        super.bind(entry);
        textView = this.textView;

        if(textView != null) {
            CharSequence source = null;

            // The label stays null unless the entry is a ContentSource with a non-null link.
            if(entry != null) {
                Context ctx = textView.getContext();
                if(entry instanceof ContentSource) {
                    ContentSource contentSource = (ContentSource) entry;
                    ArrayList items = contentSource.items;
                    if (contentSource.link != null) {
                        int classificationRes;
                        int adLabel = AbstractEncoder.classifyAdLabel(items);
                        // Classifications 2 and 3 choose their own strings; any other value uses
                        // the default string.
                        switch (adLabel) {
                            case 2:
                                classificationRes = 2132019244;
                                break;
                            case 3:
                                classificationRes = 2132019245;
                                break;
                            default:
                                classificationRes = 2132019243;
                                break;
                        }

                        String text = ctx.getString(classificationRes);
                        source = text;
                    }
                }
            }
            // A null label hides the view and also clears its text, so a recycled row does not
            // keep an earlier label.
            final int visibility = source != null ?
                            View.VISIBLE :
                            View.GONE;

            textView.setVisibility(visibility);
            textView.setText(source);
        }
    }
}
