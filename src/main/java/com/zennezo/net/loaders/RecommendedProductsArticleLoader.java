/*
 * Loads an article feed and pairs it with an optional shopping-links module. onSubmitCommand picks
 * the URL to fetch: when a roundup matcher is set and it matches a module parsed from the remote
 * promo config, that module's fixed-up URL is used, otherwise feedUrl. It then submits a
 * GetRecommendedProductsFeedCommand on this loader's own broadcast action. onSuccess reads the
 * article from the result bundle and, when a shopping-links matcher is set, matches it against
 * modules parsed from the remote community config, returning both in an ExtendedLoaderResponse.
 * Both config parsers fall back to an empty list on empty or unreadable input.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.GetRecommendedProductsFeedCommand;
import com.zennezo.promomodule.ModuleMatcher;
import com.zennezo.promomodule.RecommendedProductsModule;
import com.zennezo.promomodule.RecommendedProductsReader;
import com.zennezo.promomodule.RecommendedProductsShoppingLinksModule;
import com.zennezo.promomodule.RecommendedProductsShoppingLinksScheduleReader;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * Load article, and its recommended products
 */
public class RecommendedProductsArticleLoader extends AbstractLoader<NativeArticle> {

    /**
     * Shared by all instances. Each constructor call takes the next value, so no two loaders built
     * in this process share an action: the first gets suffix 0, the second suffix 1.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * The counter value is appended to this prefix, so the first instance listens for
     * "...RecommendedProductsArticleLoader.ACTION_0".
     */
    public static final String actionPrefix = RecommendedProductsArticleLoader.class.getName() + ".ACTION_";
    @Nullable
    public final Account account;
    public final boolean useDefaultFeed;
    @NonNull
    public final String feedUrl;
    /**
     * When null, onSubmitCommand skips reading the promo config and always requests feedUrl.
     */
    @Nullable
    public final ModuleMatcher.Matcher<RecommendedProductsModule> roundupMatcher;
    /**
     * When null, onSuccess skips reading the community config and the response carries no
     * shopping-links module.
     */
    @Nullable
    public final ModuleMatcher.Matcher<RecommendedProductsShoppingLinksModule> shoppingLinksMatcher;

    /**
     * Builds a loader with neither matcher, so it always loads feedUrl and never attaches a
     * shopping-links module.
     */
    public RecommendedProductsArticleLoader(@NonNull Context context,
                                       @Nullable Account account,
                                       @NonNull String feedUrl,
                                       boolean useDefaultFeed) {
        this(context, account, feedUrl, useDefaultFeed, null, null);
    }

    public RecommendedProductsArticleLoader(@NonNull Context context,
                                            @Nullable Account account,
                                            @NonNull String feedUrl,
                                            boolean useDefaultFeed,
                                            @Nullable ModuleMatcher.Matcher<RecommendedProductsModule> roundupMatcher,
                                            @Nullable ModuleMatcher.Matcher<RecommendedProductsShoppingLinksModule> shoppingLinksMatcher) {
        // Pass a unique broadcast action for each loader instance.
        super(context, new IntentFilter(actionPrefix + requestCounter.getAndIncrement()));
        this.account = account;
        this.feedUrl = feedUrl;
        this.useDefaultFeed = useDefaultFeed;
        this.roundupMatcher = roundupMatcher;
        this.shoppingLinksMatcher = shoppingLinksMatcher;
    }

    /**
     * Parses the promo config string into roundup modules, handing the reader a
     * "yyyy-MM-dd'T'HH:mmZ" format in Locale.US for the timestamps in the data. An empty or null
     * config returns an empty list. So does an IOException, IllegalStateException or JSONException
     * while reading; these are logged, not rethrown.
     */
    @NonNull
    public final List<RecommendedProductsModule> readRecommendedProductsModules(@NonNull Context context) {
        String dataString = RemoteConfigReader.getProvider(context).getPromoConfig();
        if (!TextUtils.isEmpty(dataString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
            JsonReader jsonReader = null;
            try {
                StringReader jsonStringReader =new StringReader(dataString);
                jsonReader = new JsonReader(jsonStringReader);
                // Lenient mode lets the reader accept input that strict JSON parsing would reject.
                jsonReader.setLenient(true);
                return RecommendedProductsReader.read(jsonReader, sdf);
            } catch (IOException | IllegalStateException | JSONException ex) {
                Log.crashlytics("RecommendedProductsArticleLoader", "Unable to read Recommended Products Module", ex);
            } finally {
                // Runs on both the success return and the logged-failure path, so the reader is
                // closed either way.
                IOUtils.closeQuietly(jsonReader);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Same parse as readRecommendedProductsModules, but over the community config string and into
     * shopping-links modules, using this loader's own context. Empty or failing input yields an
     * empty list.
     */
    @NonNull
    public List<RecommendedProductsShoppingLinksModule> getRecommendedProductsShoppingLinkModule() {
        String dataString = RemoteConfigReader.getProvider(getContext()).getCommunityConfig();
        if (!TextUtils.isEmpty(dataString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
            JsonReader jsonReader = null;
            try {
                StringReader jsonStringReader =new StringReader(dataString);
                jsonReader = new JsonReader(jsonStringReader);
                jsonReader.setLenient(true);
                return RecommendedProductsShoppingLinksScheduleReader.read(jsonReader, sdf);
            } catch (IOException | IllegalStateException | JSONException ex) {
                Log.crashlytics("RecommendedProductsShoppingLinksLoader", "Unable to read Recommended Products Shopping Link Modules", ex);
            } finally {
                IOUtils.closeQuietly(jsonReader);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public void onSubmitCommand(Context context) {
        String url;
        RecommendedProductsModule module;
        // The assignment inside the condition keeps the matched module. A null matcher or a null
        // match falls through to feedUrl.
        if (roundupMatcher != null && (module = roundupMatcher.match(readRecommendedProductsModules(context))) != null) {
            url = UrlUtils.fixContentUrl(module.getUrl());
        } else {
            url = feedUrl;
        }
        // The result is tied to the first action of this loader's filter, which the constructor
        // made unique to this instance.
        new GetRecommendedProductsFeedCommand(
                account,
                url,
                useDefaultFeed
        ).submit(context, getFilter().getAction(0));
    }

    @Override
    public LoaderResponse<NativeArticle> onSuccess(String action, Bundle data) {
        NativeArticle entry = GetArticleCommand.getEntry(data);
        // The shopping-links lookup runs here, after the article arrives, so it reads the
        // community config as it stands at response time.
        RecommendedProductsShoppingLinksModule module = null;
        if (shoppingLinksMatcher != null) {
            List<RecommendedProductsShoppingLinksModule> shoppingLinksModules = getRecommendedProductsShoppingLinkModule();
            module = shoppingLinksMatcher.match(shoppingLinksModules);
        }
        // module is still null when there is no matcher or nothing matched.
        return new ExtendedLoaderResponse(entry, module);
    }

    /**
     * Carries the matched shopping-links module next to the article, so callers need no second
     * lookup.
     */
    public static class ExtendedLoaderResponse extends LoaderResponse<NativeArticle> {

        public final RecommendedProductsShoppingLinksModule shoppingLinksModule;

        public ExtendedLoaderResponse(@NonNull NativeArticle data, @Nullable RecommendedProductsShoppingLinksModule module) {
            super(data);
            this.shoppingLinksModule = module;
        }

        @Nullable
        public RecommendedProductsShoppingLinksModule getRecommendedProductsShoppingLinksModule() {
            return shoppingLinksModule;
        }
    }
}
