/*
 * Configures a NativeAdLoader for the recommended-products carousel and forwards its Outcome to a
 * Listener. Callers must set the article pair before the loader is created, and they may also set
 * location, correlator, content stage, tracking and carousel position. onCreateLoader turns these
 * settings into AdOptions with one custom-template slot per expected position. In every slot,
 * Amazon, Prebid and Nimbus bidding and banner backfill are switched off. The listener receives
 * ads, then any error, for each finished result, and receives null ads on reset.
 */
package com.zennezo.ad;

import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;
import content.articles.Article;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.utils.Outcome;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class RecommendedProductAdLoaderCallback implements LoaderManager.LoaderCallbacks<Outcome> {
  public interface Listener {
    void onAds(int loaderId, List<DFPAdEntry> ads);
    void onError(int loaderId, @NonNull Exception exception);
  }

  public final int loaderId;
  public final Listener listener;
  public final Context context;

  public Bundle extraParams;
  public String unitId;
  public String contentUrl;
  public Location location;
  public String contentStage;
  public Correlator correlator;
  public boolean trackingAllowed = true;
  public int carouselPosition;

  public String trackingInfo;
  public String trackingSource;
  public boolean articleSet;

  /**
   * The custom native template requested for every slot. setAdsTemplateId replaces it, but only
   * takes effect if called before the loader is created.
   */
  public String adsTemplateId = "11756491";

  public RecommendedProductAdLoaderCallback(
      int id,
      @NonNull Context context,
      Listener listener) {
    this.loaderId = id;
    // Keeps only the application context, so the loader built later does not hold on to the
    // caller's context.
    this.context = context.getApplicationContext();
    this.listener = listener;
  }

  public void setArticle(Article first, Article second, @NonNull String siteSection) {
    // Both setArticle overloads fill the same four fields. articleSet is the flag that
    // onCreateLoader checks.
    extraParams = AdManager.buildCarouselAdExtras(first, second);
    unitId = prepareUnitId(siteSection);
    contentUrl = AdManager.getContentUrlRecommendedProducts(first, second);
    articleSet = true;
  }

  /** The same for the native article family. */
  public void setArticle(com.zennezo.content.model.articles.NativeArticle first,
                         com.zennezo.content.model.articles.NativeArticle second, @NonNull String siteSection) {
    extraParams = AdManager.buildCarouselAdExtras(first, second);
    unitId = prepareUnitId(siteSection);
    contentUrl = AdManager.getContentUrlRecommendedProducts(first, second);
    articleSet = true;
  }

  public void setTrackingAllowed(boolean trackingAllowed) {
    this.trackingAllowed = trackingAllowed;
  }

  public void setTrackingInfo(String article, String page) {
    trackingInfo = article;
    trackingSource = page;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public RecommendedProductAdLoaderCallback setCarouselPosition(int carouselAdPosition) {
    this.carouselPosition = carouselAdPosition;
    return this;
  }

  @NonNull
  public Bundle buildExtraParameters(int slotPosition) {
    return AdManager.buildCarouselAdPositionSlotParameters(slotPosition);
  }

  private String prepareUnitId(String siteSection) {
    return siteSection;
  }

  public RecommendedProductAdLoaderCallback setCorrelator(Correlator correlator) {
    this.correlator = correlator;
    return this;
  }

  @Override
  public void onLoadFinished(@NonNull Loader<Outcome> loader, Outcome data) {
    // Only results from the loader with this callback's id are forwarded.
    final int id = loader.getId();
    if (id == loaderId) {
      List<DFPAdEntry> value = (List<DFPAdEntry>) data.getValue();
      Exception ex = data.getException();
      Listener l = listener;
      if (l != null) {
        // onAds is called even on failure, with whatever value the outcome holds, possibly null.
        // onError follows only when the outcome carries an exception.
        l.onAds(id, value);
        if (ex != null) {
          l.onError(id, ex);
        }
      }
    }
  }

  public int getAdsCount(@NonNull Context context) {
    // Clamps the remote config count to the range 0 to 2: for example, 5 becomes 2 and -1 becomes
    // 0.
    final int n = RemoteConfigReader.getProvider(context).getProductCarouselAdsCount();
    if (n < 0) {
      return 0;
    } else if (n > 2) {
      return 2;
    }
    return n;
  }

  @NonNull
  @Override
  public Loader<Outcome> onCreateLoader(int id, Bundle args) {

    // Precondition: the extras, unit id and content URL all come from setArticle, so creating a
    // loader without calling it fails fast.
    if (!articleSet) {
      throw new IllegalStateException("#setArticle() is not called");
    }

    Loader<Outcome> loader = null;

    final Context context = this.context;
    // Asks for one expected position per ad, so the slot count equals getAdsCount.
    final int[] positions = AdUtils.generatePositions(getAdsCount(context));
    final Bundle extras = extraParams;
    // Writes into the bundle stored by setArticle itself, so the content stage also stays in
    // extraParams for any later loader.
    if (contentStage != null) {
      extras.putString("csw", contentStage);
    }
    final AdOptions.Builder builder = new AdOptions.Builder(unitId)
        .setExtraParams(extras)
        .setLocation(location)
        .setExpectedPositions(positions)
        .setContentUrl(contentUrl)
        .setCorrelator(correlator)
        .setTrackingAllowed(trackingAllowed)
        .setTrackingInfo(trackingInfo, trackingSource);

    // Slot parameter indices run across the whole carousel. With 2 ads per carousel, carousel
    // position 1 gives indices 1*2+0=2 and 1*2+1=3.
    final int count = positions.length;
    for (int i = 0; i < count; ++i) {
      builder.setSupportedTemplates(i, AdTemplate.CUSTOM_TEMPLATE)
          .overrideCustomTemplate(i, adsTemplateId)
          .setExtraParams(i, buildExtraParameters(carouselPosition * count + i))
          .setNativeAdBannerBackfillEnabled(i, false)
          .setAmazonTamEnabled(i, false)
          .setPrebidEnabled(i, false)
          .setNimbusEnabled(i, false);
    }
    loader = new NativeAdLoader(context, builder.build());

    return loader;
  }

  @Override
  public void onLoaderReset(@NonNull Loader<Outcome> loader) {
    // A reset reaches the listener as onAds with null ads, and onError is not called.
    final int id = loader.getId();
    if (id == loaderId) {
      Listener l = listener;
      if (l != null) {
        l.onAds(id, null);
      }
    }
  }

  public String getContentStage() {
    return contentStage;
  }

  public void setContentStage(@NonNull String contentStage) {
    this.contentStage = contentStage;
  }

  public void setAdsTemplateId(String adTemplateId) {
    this.adsTemplateId = adTemplateId;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface TemplateId {
  }
}
