/*
 * Picks one recommended product article, requests it through a FlagCommand, and pairs the returned
 * article with a shopping-link module. createCommand builds a candidate list from the promo remote
 * config via productSelector, always ending with defaultProduct. It then chooses one entry by a
 * per-carousel counter kept in SharedPreferences, which advances when the stored day changes.
 * parseSuccess reads the community remote config via linkSelector and returns a
 * ResultWithPostLoader holding the article and the chosen module.
 */
package app.loaders;

import app.community.FlagCommand;
import app.community.JobSchedulingCommand;
import app.community.NativeArticleLoader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;

import content.articles.Article;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.ParcelWebUriUtils;
import app.helpers.AppHelpers;
import app.log.CrashLog;
import schedule.DateScheduleModule;
import schedule.LocaleScheduleModule;
import schedule.ScheduleMatcher;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;


/**
 * Loader for Recommended Products.
 * */
public final class RecommendedProductsLoader extends CommandLoader {

    public final ScheduleMatcher productSelector;
    public final ScheduleMatcher linkSelector;
    /**
     * Suffix for the SharedPreferences keys, so carousels with different indexes keep separate
     * counters and timestamps.
     */
    public final int counterIndex;
    public final boolean isEnabled;

    public final String defaultProduct;

    /**
     * @param context to initialize the loader with
     * @param defaultProduct the default product
     * @param isEnabled the flag passed to the command
     * @param productSelector the product selector
     * @param linkSelector the link selector
     * @param counterIndex the counter index
     */
    public RecommendedProductsLoader(Context context, String defaultProduct, boolean isEnabled, ScheduleMatcher productSelector, ScheduleMatcher linkSelector, int counterIndex) {
        super(context);
        this.defaultProduct = defaultProduct;
        this.isEnabled = isEnabled;
        this.productSelector = productSelector;
        this.linkSelector = linkSelector;
        this.counterIndex = counterIndex;
    }

    /**
     * @param context to initialize the loader with
     * @param defaultProduct the default product
     * @param isEnabled the flag passed to the command
     */
    public RecommendedProductsLoader(Context context, String defaultProduct, boolean isEnabled) {
        // Without selectors, createCommand offers only defaultProduct, parseSuccess attaches a
        // null module, and the counters use index 0.
        this(context, defaultProduct, isEnabled, null, null, 0);
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // Collect the candidate products, ending with the default one
        List<String> items = new LinkedList<>();
        String defaultProductArticleName = this.defaultProduct;
        if (productSelector != null) {
            String modules = RemoteConfigReader.getProvider(context).getPromoConfig();
            List<LocaleScheduleModule> sources;
            if (!TextUtils.isEmpty(modules)) {
                // The fixed pattern and US locale make date parsing independent of the device
                // locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new StringReader(modules));
                    reader.setLenient(true);
                    sources = AppHelpers.parseRecommendedProducts(reader, sdf);
                } catch (IOException | IllegalStateException e) {
                    // A parse failure is logged and becomes an empty source list, so the selector
                    // still runs and the default product stays a candidate.
                    sources = Collections.emptyList();
                    CrashLog.logErrorWithCause("RecommendedProductsArticleLoader",
                            "Unable to read Recommended Products Module", e);
                } finally {
                    // The reader is closed whether parsing succeeded or threw.
                    CommonUtils.closeQuietly(reader);
                }
            } else {
                sources = Collections.emptyList();
            }
            // A null selection leaves the default product as the only candidate.
            LocaleScheduleModule li = (LocaleScheduleModule) productSelector.select(sources);
            if (li != null) {
                // The order is the label, then each of countries2, then the default. Label "A"
                // with ["B","C"] and default "D" gives [A, B, C, D].
                items.add(li.label);
                items.addAll(li.countries2);
                items.add(defaultProductArticleName);
            } else  {
                items.add(defaultProductArticleName);
            }
        } else {
            items.add(defaultProductArticleName);
        }

        String recomProductArticleName = null;

        // Pick an item by a counter that advances once per day
        if (!items.isEmpty()) {
            SharedPreferences sp = context.getSharedPreferences("product_carousel", Context.MODE_PRIVATE);
            // With nothing stored yet, the counter starts at 0 and the timestamp at
            // Long.MIN_VALUE.
            int counter = sp.getInt("pc_counter_key" + counterIndex, 0);

            long timestamp = context.getSharedPreferences("product_carousel", Context.MODE_PRIVATE)
                    .getLong("pc_counter_timestamp_key" + counterIndex, Long.MIN_VALUE);

            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(timestamp);
            // When the stored timestamp is not on the same day as now, per CommonUtils.isSameDay,
            // the timestamp is reset to now and the counter is incremented and saved. On the same
            // day the stored counter is reused, so the pick stays fixed until the day changes;
            // apply writes asynchronously, but the local counter is used at once.
            if (!CommonUtils.isSameDay(calendar, timestamp, now)) {
                context.getSharedPreferences("product_carousel", Context.MODE_PRIVATE).edit()
                        .putLong("pc_counter_timestamp_key" + counterIndex, now)
                        .apply();
                ++counter;
                context.getSharedPreferences("product_carousel", Context.MODE_PRIVATE).edit()
                        .putInt("pc_counter_key" + counterIndex, counter)
                        .apply();
            }

            // The counter and the candidate count go through CommonUtils.getCyclicIndex to choose
            // which name to request.
            final int index = CommonUtils.getCyclicIndex(counter, items.size());
            recomProductArticleName = items.get(index);
        }

        // The chosen name becomes an article URL and is requested together with isEnabled.
        String recomProductUrl = ParcelWebUriUtils.toArticleUrl(recomProductArticleName);
        return new FlagCommand(recomProductUrl, isEnabled);
    }

    @Override
    public final Outcome parseSuccess(Bundle data) {
        Article article = NativeArticleLoader.getArticle(data);

        DateScheduleModule lm = null;
        if (linkSelector != null) {
            // Getting the newest Shopping Links
            String modules = RemoteConfigReader.getProvider(getContext()).getCommunityConfig();
            List<DateScheduleModule> sources;
            if (!TextUtils.isEmpty(modules)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
                JsonReader reader = null;
                try {
                    reader = new JsonReader(new StringReader(modules));
                    reader.setLenient(true);
                    // Only date ranges under the RecommendedProductsShoppingLinks name are read,
                    // and a failure gives an empty list as in createCommand.
                    sources = app.consent2.CommonUtils.parseDateRanges(reader, "RecommendedProductsShoppingLinks",
                            sdf);
                } catch (IOException | IllegalStateException e) {
                    sources = Collections.emptyList();
                    CrashLog.logErrorWithCause("RecommendedProductsShoppingLinksLoader",
                            "Unable to read Recommended Products Shopping Link Modules", e);
                } finally {
                    CommonUtils.closeQuietly(reader);
                }
            } else {
                sources = Collections.emptyList();
            }
            // lm stays null when linkSelector is null; otherwise it is whatever the selector picks
            // from the parsed modules.
            lm = (DateScheduleModule) linkSelector.select(sources);
        }

        return new ResultWithPostLoader(article, lm);
    }
}
