/*
 * Fetches the daily pregnancy or child content feed and converts it into PregnancyFeed entries
 * stored in the status Bundle under EXTRA_FEED. onBuildRequest rejects an unset birth date,
 * derives the week from account status and mode through getWeek, and adds user, child, date and
 * fixed content options as query parameters. onProcessHttpResponse reads the "List" array and
 * calls parseEntry for each item; parseEntry reads scalar fields itself, hands "Media" to
 * parseMedia and "Attributes" to parseAttributes, and keeps the entry only if the entry filter
 * accepts it. writeToParcel and the Parcel constructor must keep the same field order.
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
import androidx.annotation.VisibleForTesting;
import androidx.core.os.ParcelCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.DailyFeedMode;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.SourceType;
import com.zennezo.content.model.articles.ContentTypeUtils;
import com.zennezo.content.model.articles.Image;
import com.zennezo.content.model.articles.Video;
import com.zennezo.net.Status;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.SourceTypeUtils;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.entryfilter.Filter;
import com.zennezo.utils.entryfilter.dailyfeed.NoDescriptionEntryRule;
import com.zennezo.utils.entryfilter.dailyfeed.NoNullUidRule;
import com.zennezo.utils.entryfilter.dailyfeed.NoNullUrlRule;
import com.zennezo.utils.entryfilter.dailyfeed.NoTitleEntryRule;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetServerPregnancyFeedCommand5 extends Jwt2JsonServiceCommand {

    public static final String CLASS_NAME = GetServerPregnancyFeedCommand5.class.getName();

    /**
     * List of {@link PregnancyFeed.Entry}.
     */
    public static final String EXTRA_FEED = CLASS_NAME + "EXTRA_FEED";

    private static final String FEED_HOST_URL_PATH = "ContentFeed/api/V2/";
    private static final String FEED_HOST_URL_PATH_DAILY_FEED = FEED_HOST_URL_PATH + "DailyFeed";

    /**
     * Selects which feed is requested and must agree with the account status, or getWeek throws
     * and the request is not built.
     */
    public final DailyFeedMode mode;
    /**
     * A value of -1 is stored as 0 by both constructors.
     */
    public final long     userId;
    /**
     * A value of -1 is replaced by getDefaultChildId(childBirthDate), so an unknown child still
     * gets an id, one that is never positive.
     */
    public final long     childId;
    /**
     * Timestamp used both for the childBirthDate query parameter and by PregnancyController to
     * compute the week; Long.MIN_VALUE marks it as unset and stops onBuildRequest.
     */
    public final long     childBirthDate;
    /**
     * User-level consent flag, combined in parseEntry with each video's own flag and the entry's
     * contributor flag.
     */
    public final boolean  trackingAllowed;
    /**
     * Filled lazily by parseEntry on first use when still null, so a filter assigned before
     * parsing is used instead of the default rules.
     */
    public Filter<PregnancyFeed.Entry> entryFilter;

    @NonNull
    public static Filter<PregnancyFeed.Entry> createEntryFilter() {
        Filter<PregnancyFeed.Entry> f = Filter.getInstance();
        f.add(new NoNullUidRule());
        f.add(new NoTitleEntryRule());
        f.add(new NoDescriptionEntryRule());
        f.add(new NoNullUrlRule());
        return f;
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    /**
     * Returns a week only when account status and mode agree: PREGNANCY status with PREGNANCY mode
     * gives the pregnancy week, and CHILD or CHILD_HARD_STOP with CHILD mode gives the weeks since
     * birth. Any other pairing, such as PREGNANCY status with CHILD mode, falls out of the switch
     * and throws RequestInterruptedException, which aborts onBuildRequest.
     */
    public final int getWeek() {
        PregnancyController controller = new PregnancyController(childBirthDate);
        AccountInfo.AccountStatus accountStatus = resolveAccountStatus();
        switch (accountStatus) {
            case PREGNANCY: {
                if (mode == DailyFeedMode.PREGNANCY) {
                    return controller.getPregnancyWeek();
                }
                break;
            }
            case CHILD_HARD_STOP:
            case CHILD: {
                if (mode == DailyFeedMode.CHILD) {
                    return controller.getChildPassedWeeks();
                }
                break;
            }
        }
        throw new RequestInterruptedException("No content for status="
                + accountStatus + ", mode=" + mode);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder httpBuilder)
            throws JSONException {
        // Checked before any URL part is built, so an unset birth date never reaches
        // PregnancyController or the date formatting.
        if (childBirthDate == Long.MIN_VALUE) {
            throw new RequestInterruptedException("Invalid due date " + childBirthDate);
        }
        // Both dates use MM-dd-yyyy with the US locale, so the format does not depend on the
        // device locale; week is computed here by getWeek and may throw, and contentVersion and
        // videoProvider are fixed values.
        builder.appendEncodedPath(FEED_HOST_URL_PATH_DAILY_FEED)
                .appendQueryParameter("mode", mode.getApiName())
                .appendQueryParameter("userId", String.valueOf(userId))
                .appendQueryParameter("childId", String.valueOf(childId))
                .appendQueryParameter("childBirthDate",
                        DateFormatUtils.formatDate(Locale.US, "MM-dd-yyyy", childBirthDate))
                .appendQueryParameter("week", String.valueOf(getWeek()))
                .appendQueryParameter("currentAppDate",
                        DateFormatUtils.formatDate(Locale.US, "MM-dd-yyyy", System.currentTimeMillis()))
                .appendQueryParameter("contentVersion", "beta")
                .appendQueryParameter("videoProvider", "jwplayer");
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        httpBuilder.url(url);
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
            @NonNull Response response,
            @NonNull ResponseBody body,
            @NonNull Bundle status) throws JSONException, IOException {
        // Stays null unless a "List" key is seen, which lets a missing list be told apart from an
        // empty one below.
        ArrayList<PregnancyFeed.Entry> entries = null;
        JsonReader reader = null;
        try {
            reader = JSONServiceCommand.getJsonReader(body);
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "List": {
                        // A repeated "List" key starts a fresh list, so only the last one is kept.
                        entries = new ArrayList<>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            parseEntry(entries, reader);
                        }
                        reader.endArray();
                        break;
                    }
                    default: {
                        reader.skipValue();
                        break;
                    }
                }
            }
            reader.endObject();

            // An empty list still counts as success; only a response without any "List" key is an
            // error, reported with code 400 instead of the server's code.
            if (entries != null) {
                status.putParcelableArrayList(EXTRA_FEED, entries);
                Status.SUCCESS.setStatus(status, responseCode);
            } else {
                Status.ERROR.setStatus(status, 400);
            }
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse pregnancy feed", e);

            Status.ERROR.setStatus(status, 500);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @NonNull
    @VisibleForTesting
    public AccountInfo.AccountStatus resolveAccountStatus() {
        // Reads the account info from the command's context on every call, so getWeek sees the
        // status at request-build time; unlike getWeek this method is not final and can be
        // overridden.
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(getContext());
        return accountInfo.getAccountStatus();
    }

    public final String getSecondaryImageUrl(List<Image> images) {
        // Gives the second image's link, or null when fewer than two images exist; images arrive
        // already sorted by parseMedia, so this is the second by priority.
        return images.size() > 1 ? images.get(1).getLink() : null;
    }

    /**
     * Reads an array of AttributeName/Value objects. Category fills slot 0 and Sub-Category slot 1
     * of categoryHolder, a later duplicate overwriting an earlier one, and each non-empty Content
     * Identifier is appended to contentId. Objects missing either field, and other names, are
     * ignored. Both fields are read with nextString, so a JSON null there throws
     * IllegalStateException.
     */
    public final void parseAttributes(
            @NonNull JsonReader reader,
            @NonNull String[] categoryHolder,
            @NonNull List<String> contentId
    ) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            String name = null;
            String value = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "AttributeName": {
                        name = reader.nextString();
                        break;
                    }
                    case "Value": {
                        value = reader.nextString();
                        break;
                    }
                    default: {
                        reader.skipValue();
                        break;
                    }
                }
            }
            if (name != null && value != null) {
                switch (name) {
                    case "Category": {
                        categoryHolder[0] = value;
                        break;
                    }
                    case "Sub-Category": {
                        categoryHolder[1] = value;
                        break;
                    }
                    case "Content Identifier": {
                        if (!TextUtils.isEmpty(value)) {
                            contentId.add(value);
                        }
                        break;
                    }
                }
            }
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * Reads one feed object into locals, builds a ContentEntry from them and appends it to entries
     * only when the filter accepts it. Fields absent from the JSON stay null, except source, which
     * defaults to CURATED.
     */
    public final void parseEntry(List<PregnancyFeed.Entry> entries, JsonReader reader)
            throws JSONException, IOException {
        String uid = null;
        SourceType source = SourceType.CURATED;
        String description = null;
        String link = null;
        String type = null;
        String trackingContentType = null;
        // parseAttributes writes the category into slot 0 and the sub-category into slot 1; the
        // array lets that method return both values.
        String[] categoryHolder = new String[2];
        String curationSource = null;
        String articleType = null;
        ArticleTitleBuilder titleBuilder = new ArticleTitleBuilder();
        List<Image> images = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<String> contentIds = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "ArticleType": {
                    articleType = ContentUtils.optString(reader, null);
                    break;
                }
                case "TemplateName": {
                    type = ContentUtils.optString(reader, null);
                    break;
                }
                case "ContentType": {
                    trackingContentType = ContentUtils.optString(reader, null);
                    break;
                }
                case "ContentSource": {
                    // The raw string is kept for setCurationSource and also mapped to a
                    // SourceType; it is read with nextString, so a JSON null here throws
                    // IllegalStateException.
                    curationSource = reader.nextString();
                    source = SourceTypeUtils.parseType(curationSource);
                    break;
                }
                case "Url": {
                    link = UrlUtils.fixContentUrl(ContentUtils.optString(reader, null));
                    break;
                }
                case "Headline": {
                    // Headline and PromoTitle go to the title builder with the values 1 and 0, and
                    // build() below produces the final title from what was put.
                    titleBuilder.putTitle(ContentUtils.optString(reader, null), 1);
                    break;
                }
                case "PromoTitle": {
                    titleBuilder.putTitle(ContentUtils.optString(reader, null), 0);
                    break;
                }
                case "PromoDeck": {
                    description = ContentUtils.optString(reader, null);
                    break;
                }
                case "Media": {
                    parseMedia(reader, images, videos);
                    break;
                }
                case "Attributes": {
                    parseAttributes(reader, categoryHolder, contentIds);
                    break;
                }
                case "Id": {
                    uid = ContentUtils.optString(reader, null);
                    break;
                }
                default: {
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();

        // Derived from the collected content identifiers; it also becomes the entry's own tracking
        // flag.
        boolean contributorTrackingAllowed = EntryUtils.isTrackingAllowed(contentIds);
        // Video tracking requires the provider, the content and the user to allow it.
        for (Video v : videos) {
            v.setTrackingAllowed(
                    v.isTrackingAllowed()
                    && contributorTrackingAllowed
                    && trackingAllowed);
        }

        // Only the first video is attached, and the first and second images in priority order
        // become the two cover image URLs.
        PregnancyFeed.Entry result =
                new PregnancyFeed.ContentEntry(source)
                        .setTrackingContentType(trackingContentType)
                        .setCurationSource(curationSource)
                        .setArticleContentType(ContentTypeUtils.parseType(type, articleType))
                        .setContentIds(contentIds)
                        .setCategory(categoryHolder[0])
                        .setSubcategory(categoryHolder[1])
                        .setVideo(videos.isEmpty() ? null : videos.get(0))
                        .setTitle(titleBuilder.build())
                        .setDescription(description)
                        .setGuid(uid)
                        .setLink(link)
                        .setCoverImageUrl(images.isEmpty() ? null : images.get(0).getLink())
                        .setCoverImageUrl2(getSecondaryImageUrl(images))
                        .setTrackingAllowed(contributorTrackingAllowed);

        // Built once per command and reused for every later entry in the same response.
        if (entryFilter == null) {
            entryFilter = createEntryFilter();
        }
        if (entryFilter.isValid(result)) {
            // The sort order is the list size before adding, so accepted entries are numbered 0,
            // 1, 2 in response order and rejected ones leave no gap. Example: if the second of
            // three items is rejected, the first and third get 0 and 1.
            result.setSortOrder(entries.size());
            entries.add(result);
        }
    }

    /**
     * Reads the Media array into images and videos; a JSON null Media value is consumed and leaves
     * both lists unchanged. Each item's MediaType, Name, Url and Attributes are collected first
     * and the item is classified afterwards, so the order of fields in the JSON does not matter.
     */
    public final void parseMedia(
            @NonNull JsonReader reader,
            @NonNull List<Image> images,
            @NonNull List<Video> videos
    ) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String mediaType = null;
            String mediaUrl = null;
            String mediaName = null;
            // Attribute pairs of the current media item; a repeated name keeps the last value, and
            // a pair with a missing or empty name is dropped.
            Map<String, String> mediaAttrs = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "MediaType": {
                        mediaType = ContentUtils.optString(reader, null);
                        break;
                    }
                    case "Name": {
                        mediaName = ContentUtils.optString(reader, null);
                        break;
                    }
                    case "Url": {
                        mediaUrl = ContentUtils.optString(reader, null);
                        break;
                    }
                    case "Attributes": {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                            // The continue resumes the loop over this media item's fields once the
                            // null value has been consumed.
                            continue;
                        }
                        reader.beginArray();
                        while (reader.hasNext()) {
                            String key = null;
                            String value = null;
                            reader.beginObject();
                            while (reader.hasNext()) {
                                switch (reader.nextName()) {
                                    case "AttributeName": {
                                        key = ContentUtils.optString(reader, null);
                                        break;
                                    }
                                    case "Value": {
                                        value = ContentUtils.optString(reader, null);
                                        break;
                                    }
                                    default: {
                                        reader.skipValue();
                                        break;
                                    }
                                }
                            }
                            reader.endObject();
                            if (TextUtils.isEmpty(key) == false) {
                                mediaAttrs.put(key, value);
                            }
                        }
                        reader.endArray();
                        break;
                    }
                    default: {
                        reader.skipValue();
                        break;
                    }
                }
            }
            reader.endObject();
            // Items without a type are dropped, and types other than Image and Video fall through
            // the switch unused.
            if (TextUtils.isEmpty(mediaType)) {
                // skip
                continue;
            }
            switch (mediaType) {
                case "Image": {
                    // An image needs a non-empty URL; its priority comes from the media name and
                    // drives the sort after the loop.
                    if (TextUtils.isEmpty(mediaUrl) == false) {
                        Image image = new Image()
                                .setLink(mediaUrl)
                                .setPriority(ImagePriorityResolver.getPriority(mediaName));
                        images.add(image);
                    }

                    break;
                }

                case "Video": {
                    String videoId = mediaAttrs.get("VideoId");
                    String videoProvider = mediaAttrs.get("Provider");
                    // A video needs a VideoId attribute and a provider that
                    // ZenneZoConfig.Video.isSupportedProvider accepts; otherwise this media item
                    // is skipped.
                    if (TextUtils.isEmpty(videoId)
                            || ZenneZoConfig.Video.isSupportedProvider(videoProvider) == false) {
                        continue;
                    }

                    Video v = new Video(videoProvider, videoId);
                    videos.add(v);

                    break;
                }
            }
        }
        reader.endArray();

        // Sort images by priority.
        Collections.sort(images, ImageComparators.PRIORITY_COMPARATOR);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass state, and
     * applies the same -1 replacements as the other constructor. mode is restored with valueOf
     * from its name, so an unknown name throws IllegalArgumentException.
     */
    public GetServerPregnancyFeedCommand5(Parcel src) {
        super(src);
        this.mode              = DailyFeedMode.valueOf(src.readString());
        long readUserId        = src.readLong();
        long readChildId       = src.readLong();
        long readChildBirthDate= src.readLong();
        this.userId            = readUserId == -1L
                ? 0L : readUserId;
        this.childId           = readChildId == -1L
                ? getDefaultChildId(readChildBirthDate) : readChildId;
        this.childBirthDate    = readChildBirthDate;
        this.trackingAllowed   = ParcelCompat.readBoolean(src);
    }

    /**
     * mode must not be null, because onBuildRequest and writeToParcel call methods on it.
     */
    public GetServerPregnancyFeedCommand5(
            @NonNull DailyFeedMode mode,
            @Nullable Account account,
            long userId,
            long childId,
            long childBirthDate,
            boolean trackingAllowed) {
        super(account);
        this.mode = mode;
        this.userId             = userId == -1L
                ? 0L : userId;
        this.childId            = childId == -1L
                ? getDefaultChildId(childBirthDate) : childId;
        this.childBirthDate     = childBirthDate;
        this.trackingAllowed    = trackingAllowed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, so that super(src) in the Parcel constructor reads it back
        // before these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mode.name());
        dest.writeLong(userId);
        dest.writeLong(childId);
        dest.writeLong(childBirthDate);
        ParcelCompat.writeBoolean(dest, trackingAllowed);
    }

    /**
     * Returns null when onProcessHttpResponse stored no list, as on its 400 and 500 error paths.
     */
    public static List<PregnancyFeed.Entry> getFeed(Bundle status) {
        return status.getParcelableArrayList(EXTRA_FEED);
    }

    /**
     * Derives a non-positive child id from the birth date.
     */
    public static int getDefaultChildId(long childBirthDate) {
        // The cast keeps only the low 32 bits of the long, and a positive result is negated.
        // Example: 5 becomes -5, 0 stays 0, and -7 stays -7.
        int childId = (int) childBirthDate;
        if (childId > 0) childId = -childId;
        return childId;
    }

    public static final Parcelable.Creator<GetServerPregnancyFeedCommand5> CREATOR =
            new Parcelable.Creator<GetServerPregnancyFeedCommand5>() {

        @Override
        public GetServerPregnancyFeedCommand5 createFromParcel(Parcel src) {
            return new GetServerPregnancyFeedCommand5(src);
        }

        @Override
        public GetServerPregnancyFeedCommand5[] newArray(int size) {
            return new GetServerPregnancyFeedCommand5[size];
        }
    };
}
