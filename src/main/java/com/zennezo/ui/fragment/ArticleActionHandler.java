/*
 * Handles two kinds of item taps in an article fragment's list. A promo tap opens a tracker screen
 * and then, when tracking applies, logs a link click and a journal screen event. A video tap
 * builds a bundle with the ad unit, the targeting, the feed contents and the placement, and starts
 * the video activity with it. The whole symptom list is passed, with the tapped index, only when
 * the video matches both the article's first link and an entry in that list. Otherwise only the
 * single video is passed.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdUtils;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.ui.video.VideoActivity;

import app.feed.ui.ItemEventListener;
import app.article.adapter.ItemActionListener;
import app.ads2.ContentEntry;
import app.ads2.VideoEntry;
import content.articles.Article;
import content.articles.ArticleLink;
import content.articles.PromoTrackerInfo;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ArticleActionHandler
        implements ItemEventListener, ItemActionListener {

    public final NativeArticleFragment2 fragment;

    public ArticleActionHandler(NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemEvent(int itemId, PromoTrackerInfo data) {
        NativeArticleFragment2 f = fragment;
        TrackerIntentBuilder intentBuilder = new TrackerIntentBuilder();
        intentBuilder.setScreenType(16384);
        // The activity starts before any tracking, so the screen opens whether or not events are
        // sent.
        f.startActivity(intentBuilder.buildIntent(f.requireContext()));
        if (TrackingManager.isMissingOrInactive(f.article)) {
            TrackingManager tracker = f.getTracker();
            // promoText is a string resource id. It is resolved here so that the sanitized visible
            // label becomes the event's link name.
            String promoText = f.getString(data.promoText);
            HashMap linkClickEventData = TrackingManager.buildSimpleLinkClickParams(
                    f.getLabel(),
                    TrackingHelper.sanitizeEventName(promoText),
                    "n/a", "native", "symptom_promo");
            Map sourceContext = TrackingManager.buildSourceContextParams(f.getAction2());
            linkClickEventData.put("Link_click_subtype", "link_click_simple");
            tracker.sendSnowplowEvent("snowplow_link_click", linkClickEventData, sourceContext);
            // The journal screen event goes through a second getTracker call, with
            // My_pregnancy/Your_body screen params.
            TrackingManager screenTracker = f.getTracker();
            screenTracker.dispatchEvent(null,
                    "Common_symptoms_my_journal", screenTracker.buildScreenParams("My_pregnancy", "Your_body"));
        }
    }

    @Override
    public void onItemAction(View anchor, VideoEntry data) {
        final NativeArticleFragment2 f = fragment;
        final Bundle args = new Bundle();
        final Article article = f.article;
        Context context = f.getContext();
        // When the fragment has no article, customTargeting stays null and singleFeed stays false,
        // which forces the single-video branch below.
        Bundle customTargeting = null;
        boolean singleFeed = false;
        int position = -1;
        if (article != null) {
            customTargeting = AdManager.buildNativeArticleAdExtras(article);
            int week = f.currentWeek;
            // Week 1 is reported as week 2 in the content stage, and every other week passes
            // through unchanged. For example, 1 becomes 2 and 12 stays 12.
            customTargeting.putString("csw", AdManager.buildContentStagePregnancy(week == 1 ? 2 : week));
            final String url = data.url;
            // Compare the video url with the article's first link
            Object firstLinkUrl = null;
            ArticleLink[] links = article.links;
            // With no links, firstLinkUrl stays null, so singleFeed is true only if the video url
            // is also null.
            if (links.length > 0) {
                firstLinkUrl = links[0].url;
            }
            singleFeed = Objects.equals(url, firstLinkUrl);
            ArrayList symptoms = f.symptoms;
            if (symptoms != null) {
                // The first match wins: position is the index of the earliest symptom entry whose
                // url equals the video url, or -1 when none match.
                for (int i = 0, n = symptoms.size(); i < n; ++i) {
                    String _url = ((ContentEntry) f.symptoms.get(i)).getUrl();
                    if (Objects.equals(url, _url)) {
                        position = i;
                        break;
                    }
                }
            }
        }
        VideoActivity.putAdUnit(args, Ad.createNativeArticlesUnitId(article), customTargeting);
        // Both conditions must hold. For example, singleFeed true with no matching symptom
        // (position -1) still sends only this video, with a sponsored flag taken from the article.
        if (singleFeed && position >= 0)
            VideoActivity.putFeed(args, position, f.symptoms);
        else
            VideoActivity.putSingleFeed(args, data, AdUtils.isSponsoredArticle(article));
        FeedCallbacks feedingHelper = f.feedingHelper;
        // The subtitle comes from the fragment held by feedingHelper, cast to
        // NativeArticleFragment2, not from f directly.
        VideoActivity.putPlacement("My_pregnancy",
                ((NativeArticleFragment2) feedingHelper.fragment).getSubtitle(), args, "Inline_article");
        Intent intent = new Intent(context, VideoActivity.class);
        // All extras are added in a single call, after the bundle is complete.
        intent.putExtras(args);
        f.startActivity(intent);
    }
}
