/*
 * Loads one article page for a native ad slot, and kind chooses both the command and the parsing
 * path. Kind 0 runs a BabyScreenCommand, builds an ArticleItem card and takes page order from it.
 * Any other kind runs a TimeoutCommand and looks order up in the article's itemsById. The found
 * ContentEntry is wrapped in RequestArgs with ad extras, a content URL and the video, and a
 * missing entry yields buildErrorResult.
 */
package app.loaders;

import app.util2.AppUtils;

import app.community.BabyScreenCommand;
import app.community.JobSchedulingCommand;
import app.community.NativeArticleLoader;
import app.community.TimeoutCommand;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import content.articles.Article;
import com.zennezo.ad.AdManager;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;
import app.article.ArticleItem;
import app.consent.util.IntentActions;
import app.ads2.ContentEntry;
import app.ads2.PageState;

/**
 * {@link CommandLoader} for get articles for native ad.
 * */
public final class NativeArticleAdLoader extends CommandLoader {

    public final int kind;
    public final int week;
    public final int order;

    public NativeArticleAdLoader(Context context, int week, int order, int kind) {
        super(context);
        this.kind = kind;
        this.week = week;
        this.order = order;
        localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // Only 0 versus anything else matters. parseSuccess switches on the same value, so each
        // command's result goes down its own parsing branch.
        switch (kind) {
            case 0:
                return new BabyScreenCommand(context, week);
            default:
                return new TimeoutCommand(week);
        }
    }

    @Override
    public final Outcome parseSuccess(Bundle data) {
        switch (kind) {
            case 0: {
                Article article = NativeArticleLoader.getArticle(data);
                ArticleItem article2 = AppUtils.createCard(week, article);
                ContentEntry entry = article2.getPage(order);
                if (entry != null) {
                    // Here the ad extras and content URL come from the card's summary, while the
                    // other branch builds them from the raw article.
                    RequestArgs args = new RequestArgs(entry, AdManager.buildNativeArticleAdExtras(article2.summary),
                            AdManager.getContentUrlNativeArticle(article2.summary), article.video);
                    return new Outcome(args);
                } else {
                    return buildErrorResult(data);
                }
            }
            default: {
                Article article = NativeArticleLoader.getArticle(data);
                PageState settings = article.settings;
                ContentEntry entry = null;
                if (settings != null) {
                    SparseArray<ContentEntry> items = settings.itemsById;
                    int orderZeroBased = order;
                    // An order of 0 or below, or a null settings object, leaves entry null and
                    // ends in the error result.
                    if (orderZeroBased > 0) {
                        entry = items.get(orderZeroBased);
                        if (entry != null) {
                            // Setup the entry
                            String uri = IntentActions.CONTENT_URI.buildUpon()
                                    .appendQueryParameter("pregnancyWeek", String.valueOf(week))
                                    .appendQueryParameter("order", String.valueOf(orderZeroBased))
                                    .build().toString();
                            // Name and url are both replaced, in place on the object held by
                            // itemsById, by a content URI carrying the week and order. For
                            // example, week 12 and order 3 give CONTENT_URI with
                            // pregnancyWeek=12&order=3.
                            entry.name = uri;
                            entry.url = uri;
                        }
                    }
                }

                if (entry != null) {
                    RequestArgs args = new RequestArgs(entry, AdManager.buildNativeArticleAdExtras(article),
                            AdManager.getContentUrlNativeArticle(article), article.video);
                    return new Outcome(args);
                } else {
                    return buildErrorResult(data);
                }
            }
        }
    }

}
