/*
 * Adapts a body-only feed onto ArticleAdapter. Instead of a real article, it hands the superclass
 * one of two shared placeholder articles, chosen by the collapsed flag. It also overrides the
 * build hooks so the list is made only from the body spans: buildItems adds nothing,
 * getSectionCount reports zero, and buildContent forwards every span in bodies to addAllSpans. The
 * image-loader hook returns a single helper object created once per adapter.
 */
package app.article.adapter;

import android.content.Context;
import android.text.Spannable;

import androidx.webkit.internal.i_2;

import app.adapter2.ItemListener;
import app.imageloader.ImageLoader;
import app.sync2.ParcelableConfig;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import com.zennezo.ui.fragment.ArticleActionHandler;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.ViewActionListener;
import content.articles.Article;
import content.articles.ArticleGroup;
import content.articles.ArticleImage;
import content.articles.ArticleLink;
import content.articles.ArticleSection;
import content.articles.SlideItem;
import content.articles.SocialEmbed;

import java.util.ArrayList;

public class FeedAdapter extends ArticleAdapter {

    /**
     * Built once at class load; every adapter built with the same flag receives this same Article
     * instance, not a copy.
     */
    public static final Article emptyCollapsedState = createEmptyState(true);
    public static final Article emptyExpandedState = createEmptyState(false);

    /**
     * Each field set here is non-null: strings are empty and arrays are zero-length. Both the
     * article and its detail section take enabled from the flag, so true gives an enabled
     * placeholder.
     */
    public static Article createEmptyState(boolean collapsed) {
        ArticleSection detail = new ArticleSection();
        detail.enabled = collapsed;

        Article article = new Article(0);
        article.enabled = collapsed;
        article.title = "";
        article.body = "";
        article.category = "";
        article.url = "";
        article.items = new ArticleImage[0];
        article.links = new ArticleLink[0];
        article.images = new SlideItem[0];
        article.embeds = new SocialEmbed[0];
        article.options = new ParcelableConfig[0];
        article.groups = new ArticleGroup[0];
        article.detail = detail;
        return article;
    }

    public final MilestoneCallback milestoneCallback;
    public final ArticleActionHandler fragmentHost2;

    public final i_2 viewHolderFactory =
        new i_2(this, 13);

    public FeedAdapter(
        Context context,
        ImageLoader imageLoader,
        Spannable[] bodies,
        ContentItem resources,
        ViewActionListener actionListener,
        MilestoneCallback milestoneCallback,
        ArticleActionHandler fragmentHost2,
        ItemListener syncEventListener,
        TrackableItem productDelegate,
        ItemCallback embedController,
        boolean collapsed) {
        // The superclass gets null in its loading-callback and listener3 slots, while
        // milestoneCallback and fragmentHost2 are only stored on this class.
        super(
            context,
            imageLoader,
            (collapsed ? emptyCollapsedState : emptyExpandedState),
            bodies,
            resources,
            actionListener,
            null,
            embedController,
            syncEventListener,
            productDelegate,
            null);
        this.milestoneCallback = milestoneCallback;
        this.fragmentHost2 = fragmentHost2;
    }

    @Override
    public final void buildItems(ArrayList out, Article roundup) {
    }

    @Override
    public int getSectionCount(Article roundup) {
        return 0;
    }

    @Override
    public void buildContent(ArrayList out) {
        addAllSpans(out, bodies);
    }

    @Override
    public final FeedCardListener getImageLoader() {
        return viewHolderFactory;
    }
}
