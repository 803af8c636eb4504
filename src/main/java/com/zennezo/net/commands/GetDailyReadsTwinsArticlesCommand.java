/*
 * Downloads a curated article list for the Pregnancy category and Multiples subcategory and
 * converts each article into a feed entry. onBuildRequest sets a fixed GET URL.
 * onProcessHttpResponse reads the Articles array through readArticleEntry, stores the accepted
 * entries in the result Bundle under feedKey, and getFeed reads them back. readArticleEntry builds
 * each entry, applies the tracking rule from trackingRequired and the content ids, and passes it
 * through entryFilter, which is created on first use. Only trackingRequired is parceled, so
 * entryFilter is rebuilt lazily after unparceling.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.SourceType;
import com.zennezo.content.model.articles.Image;
import com.zennezo.net.Status;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.entryfilter.Filter;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Get twin articles feed from Daily Reads.
 */
public class GetDailyReadsTwinsArticlesCommand extends Jwt2JsonServiceCommand {

    public static final String className = GetDailyReadsTwinsArticlesCommand.class.getName();

    /**
     * Bundle key for the entry list; the suffix is appended directly to the class name with no
     * separator.
     */
    public static final String feedKey = className + "EXTRA_FEED";

    public static final Creator<GetDailyReadsTwinsArticlesCommand> CREATOR = new Creator<GetDailyReadsTwinsArticlesCommand>() {
        public GetDailyReadsTwinsArticlesCommand createFromParcel(Parcel in) {
            return new GetDailyReadsTwinsArticlesCommand(in);
        }

        public GetDailyReadsTwinsArticlesCommand[] newArray(int size) {
            return new GetDailyReadsTwinsArticlesCommand[size];
        }
    };

    /**
     * When false, every entry is marked not trackable, whatever its content ids.
     */
    public final boolean trackingRequired;
    /**
     * Decides which parsed entries are kept. If it is still null when the first article is read,
     * the default from GetServerPregnancyFeedCommand5 is installed and reused for the remaining
     * articles.
     */
    public Filter<PregnancyFeed.Entry> entryFilter;


    public GetDailyReadsTwinsArticlesCommand(@Nullable Account account, boolean trackingRequired) {
        super(account);
        this.trackingRequired = trackingRequired;
    }

    /**
     * Appends the non-empty strings of a JSON array to output, in order. A JSON null is consumed
     * and adds nothing, leaving output as it was.
     */
    public static void readStringList(@NonNull final JsonReader jsonReader, @NonNull final List<String> output) throws IOException {
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                String value = ContentUtils.optString(jsonReader, null);
                // Empty values are dropped, so ["a", "", "b"] adds only "a" and "b".
                if (!TextUtils.isEmpty(value)) {
                    output.add(value);
                }
            }
            jsonReader.endArray();
        } else {
            jsonReader.skipValue();
        }
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void onBuildRequest(@NonNull final Uri.Builder builder, @NonNull Request.Builder request) throws JSONException {
        StringBuilder logStr = new StringBuilder();
        String httpMethod = "GET";
        // The category and subcategory here are fixed and match the values readArticleEntry sets
        // on every entry.
        String urlString = builder.appendEncodedPath("CMSContent/api/v1/pagelist/filtered")
                .appendQueryParameter("category", "Pregnancy")
                .appendQueryParameter("subcategory", "Multiples")
                .build().toString();
        logStr.append("Request [")
                .append(httpMethod)
                .append("]: ")
                .append(urlString);
        request.url(urlString);
    }

    @Override
    public void onProcessHttpResponse(int requestId, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle result) throws JSONException, IOException {
        // Stays null unless an Articles array is present. This is how a missing or null Articles
        // key is told apart from an empty array.
        List<PregnancyFeed.Entry> feedEntries = null;
        JsonReader jsonReader = null;
        try {
            jsonReader = getJsonReader(body);
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();
                switch (key) {
                    case "Articles":
                        if (jsonReader.peek() != JsonToken.NULL) {
                            feedEntries = new ArrayList<>();
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                readArticleEntry(feedEntries, jsonReader);
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                        break;

                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
            // An empty Articles array still counts as success and stores an empty list. Only a
            // missing or null Articles value produces the 400 error.
            if (feedEntries != null) {
                // The cast holds because feedEntries is only ever assigned an ArrayList.
                result.putParcelableArrayList(feedKey, (ArrayList<? extends Parcelable>) feedEntries);
                Status.SUCCESS.setStatus(result, requestId);
            } else {
                Status.ERROR.setStatus(result, 400);
            }
        } catch (IllegalStateException | AssertionError error) {
            logException("Unable to parse twin feed", error);
            Status.ERROR.setStatus(result, 500);
        } finally {
            IOUtils.closeQuietly(jsonReader);
        }
    }

    public final void readArticleEntry(@NonNull final List<PregnancyFeed.Entry> output, @NonNull final JsonReader jsonReader) throws JSONException, IOException {
        List<String> contentIds = new ArrayList<>();

        String guid = null;
        String link = null;
        String title = null;
        String deck = null;
        String coverImageUrl = null;
        Image coverImage = null;
        boolean hasVideo = false;

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "PageId":
                    // nextString throws on a JSON null, unlike the optional fields, which are read
                    // with ContentUtils.optString.
                    guid = jsonReader.nextString();
                    break;

                case "ArticleUrl":
                    link = ContentUtils.optString(jsonReader, null);
                    break;

                case "Title":
                    title = ContentUtils.optString(jsonReader, null);
                    break;

                case "Deck":
                    deck = ContentUtils.optString(jsonReader, null);
                    break;

                case "Image":
                    coverImage = ImagePriorityResolver.readImage(jsonReader);
                    break;

                case "HasVideo":
                    hasVideo = jsonReader.nextBoolean();
                    break;

                case "ContentIdentifiers":
                    readStringList(jsonReader, contentIds);
                    break;

                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();

        // True only when the command requires tracking and EntryUtils allows it for this article's
        // content identifiers.
        boolean errorBehavior = trackingRequired
                && EntryUtils.isTrackingAllowed(contentIds);

        PregnancyFeed.Entry e = new PregnancyFeed.ContentEntry(SourceType.CURATED)
                // 131073 for entries with a video, 0 otherwise
                .setArticleContentType(hasVideo
                        ? 131073
                        : 0)
                .setContentIds(contentIds)
                .setCategory("Pregnancy")
                .setSubcategory("Multiples")
                .setTitle(title)
                .setDescription(deck)
                .setGuid(guid)
                .setLink(UrlUtils.fixContentUrl(link))
                .setCoverImageUrl(coverImage != null ? coverImage.getLink() : coverImageUrl)
                .setTrackingAllowed(errorBehavior);
        // Lazy creation builds the filter at most once per command instance, unless a caller
        // assigns one first.
        if (entryFilter == null) {
            entryFilter = GetServerPregnancyFeedCommand5.createEntryFilter();
        }
        // The sort order is the count of entries accepted so far, so kept entries are numbered 0,
        // 1, 2 without gaps. For example, if the second article is rejected, the third gets 1.
        if (entryFilter.isValid(e)) {
            e.setSortOrder(output.size());
            output.add(e);
        }
    }

    @Nullable
    public static List<PregnancyFeed.Entry> getFeed(@NonNull Bundle b) {
        return b.getParcelableArrayList(feedKey);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only trackingRequired is written after the superclass state; the constructor below must
        // read it in the same position.
        ParcelCompat.writeBoolean(dest, trackingRequired);
    }

    public GetDailyReadsTwinsArticlesCommand(Parcel in) {
        super(in);
        this.trackingRequired = ParcelCompat.readBoolean(in);
    }
}
