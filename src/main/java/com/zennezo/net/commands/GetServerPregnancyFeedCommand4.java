/*
 * Fetches the daily pregnancy content feed for one user over HTTP and turns the JSON reply into a
 * PregnancyFeed stored in the result Bundle. buildRequest derives the pregnancy week from the due
 * date and adds it to the query. parseResponse walks the top-level object and hands the "Feed"
 * object to parseFeed, which passes each element of "List" and "RecommendedList" to parseEntry.
 * parseEntry builds an entry and keeps it only if a filter chain accepts it. The filter chains and
 * the recommended counter are fields created or reset during parsing, so they carry state from one
 * entry to the next within a response.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zennezo.content.ContentJsonUtils;
import com.zennezo.content.model.FeedItemType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.attributes.RecommendedAttribute;
import com.zennezo.content.model.tags.Tag;
import com.zennezo.content.model.tags.TagRegistry;
import com.zennezo.core.exceptions.CommandException;
import com.zennezo.net.Status;
import com.zennezo.utils.ContentTypes;
import com.zennezo.utils.DateTimeHelper;
import com.zennezo.utils.DateUtils;
import com.zennezo.utils.DayCalculator;
import com.zennezo.utils.IoUtils;
import com.zennezo.utils.filters.AvailabilityFilter;
import com.zennezo.utils.filters.BaseFilter;
import com.zennezo.utils.filters.DateRangeFilter;
import com.zennezo.utils.filters.DueDateFilter;
import com.zennezo.utils.filters.DuplicateFilter;
import com.zennezo.utils.filters.FilterChain;
import com.zennezo.utils.filters.PregnancyWeekFilter;
import com.zennezo.utils.filters.VisibilityFilter;
import com.zennezo.utils.filters.WeekListFilter;
import com.qualalia.view.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GetServerPregnancyFeedCommand4 extends JSONServiceCommand {

    private static final String TAG = GetServerPregnancyFeedCommand4.class.getSimpleName();

    /**
     * Bundle key under which parseResponse stores the feed and getFeed reads it; it is the simple
     * class name directly followed by "EXTRA_FEED".
     */
    private static final String EXTRA_FEED_KEY = TAG.concat("EXTRA_FEED");

    public static final Parcelable.Creator<GetServerPregnancyFeedCommand4> CREATOR = new Parcelable.Creator<GetServerPregnancyFeedCommand4>() {
        @Override
        public GetServerPregnancyFeedCommand4 createFromParcel(Parcel source) {
            // Reads the four longs in the same order writeToParcel writes them, which matches the
            // constructor's order: userId, dueDate, startTime, endTime.
            return new GetServerPregnancyFeedCommand4(
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readLong()
            );
        }

        @Override
        public GetServerPregnancyFeedCommand4[] newArray(int size) {
            return new GetServerPregnancyFeedCommand4[size];
        }
    };

    /**
     * Long.MIN_VALUE in the due date, start time or end time means the value is not set; each
     * check below compares against it.
     */
    private final long mDueDate;
    private final long mStartTime;
    private final long mEndTime;
    /**
     * A user id of -1 is stored as 0, so both the query string and the parcel carry 0 in that
     * case.
     */
    private long mUserId;
    /**
     * Kept as a field so that parseEntry can read the tags this filter matched after the main
     * chain accepts an entry; it stays null when no due date is set.
     */
    private DueDateFilter mDueDateFilter;
    private FilterChain mMainFilterChain;
    private FilterChain mRecommendedFilterChain;
    /**
     * Running position given to recommended entries in place of their server SortOrder; parseFeed
     * resets it to 0 at the start of each "RecommendedList".
     */
    private int mRecommendedCount;
    private SimpleDateFormat mDateFormat;

    public GetServerPregnancyFeedCommand4(long userId, long dueDate, long startTime, long endTime) {
        mDueDate = dueDate;
        mStartTime = startTime;
        mEndTime = endTime;
        mUserId = (userId == -1 ? 0L : userId);
    }

    /**
     * Builds the feed URL with a fixed path, fixed product, feed name and content version, the
     * user id, and today's date in US-locale MM-dd-yyyy form. The URL is set on the request only
     * when a valid pregnancy week can be derived. In every other case a CommandException is thrown
     * and no URL is set.
     */
    @Override
    protected final void buildRequest(Uri.Builder urlBuilder, Request.Builder requestBuilder) {
        Uri.Builder uriBuilder = urlBuilder.appendEncodedPath("ContentFeed/api/V1/DailyFeed")
                .appendQueryParameter("edhProductId", "234")
                .appendQueryParameter("userId", String.valueOf(mUserId))
                .appendQueryParameter("feedName", "mobileapppregnancy")
                .appendQueryParameter("day", DateUtils
                        .format(Locale.US, "MM-dd-yyyy", System.currentTimeMillis()))
                .appendQueryParameter("contentversion", "beta");
        // Both an unset due date and one that DateTimeHelper reports as invalid end up at the same
        // exception below.
        if (mDueDate != Long.MIN_VALUE) {
            DateTimeHelper helper = new DateTimeHelper(mDueDate);
            if (helper.isValid()) {
                uriBuilder.appendQueryParameter(
                        "pregnancyweek", String.valueOf(helper.getPregnancyWeek()));
                requestBuilder.url(uriBuilder.build().toString());
                return;
            }
        }
        throw new CommandException("Invalid due date " + mDueDate);
    }

    /**
     * Results are reported through outBundle. When a feed was parsed it is stored and SUCCESS is
     * set with the request id. When no feed was parsed, ERROR is set with HTTP 400. When
     * JsonReader throws IllegalStateException on an unexpected token, ERROR is set with HTTP 500.
     * An IOException is not caught and propagates to the caller.
     */
    @Override
    protected final void parseResponse(int requestId, @SuppressWarnings("unused") Response response,
                                       ResponseBody body, Bundle outBundle) throws IOException {
        // A new formatter is made for each parse; parseEntry uses it for main-list "DatePublished"
        // values.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        JsonReader jsonReader = null;
        PregnancyFeed feed = null;
        try {
            jsonReader = createJsonReader(body);
            jsonReader.beginObject();
            // The status defaults to true, so a "Feed" that comes before "ResponseStatus" in the
            // object is still parsed.
            boolean success = true;
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "ResponseStatus":
                        // Only a status of exactly 1 counts as success; any other number makes a
                        // later "Feed" fall through to the default branch and be skipped.
                        success = jsonReader.nextInt() == 1;
                        break;
                    case "Message":
                        String message = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                        StringBuilder b = new StringBuilder("Response message: ");
                        b.append(message);
                        break;
                    case "Feed":
                        // The missing break in the failure case is deliberate: control falls
                        // through to skipValue so the reader stays positioned past the feed
                        // object.
                        if (success) {
                            feed = new PregnancyFeed();
                            parseFeed(jsonReader, feed);
                            break;
                        } // else fallback to default
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
            // complete() runs once, after every entry has been added, and before the feed is put
            // in the bundle.
            if (feed != null) {
                feed.complete();
                outBundle.putParcelable(EXTRA_FEED_KEY, feed);
                Status.SUCCESS.setStatus(outBundle, requestId);
            } else {
                // The HTTP 400 status covers both a reply with no "Feed" key and a reply whose
                // status was not 1.
                Status.ERROR.setStatus(outBundle, HttpURLConnection.HTTP_BAD_REQUEST);
            }
        } catch (IllegalStateException e) {
            logException("Unable to parse pregnancy feed", e);
            Status.ERROR.setStatus(outBundle, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } finally {
            // The reader is closed on every path, including when an exception propagates.
            IoUtils.closeQuietly(jsonReader);
        }
    }

    /**
     * Reads the feed object. Any key whose value is JSON null is skipped, so a null list adds no
     * entries. "RecommendedList" elements become recommended entries, "List" elements become main
     * entries, and any other key is ignored.
     */
    private void parseFeed(JsonReader jsonReader, PregnancyFeed feed) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }
            if ("RecommendedList".equals(name)) {
                // Restarting the counter makes recommended sort orders begin at 0 in the order the
                // server lists them.
                mRecommendedCount = 0;
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    parseEntry(feed, jsonReader, true);
                }
                jsonReader.endArray();
            } else if ("List".equals(name)) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    parseEntry(feed, jsonReader, false);
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

    /**
     * Reads one entry object, picking its fields by which list it came from, and adds it to the
     * feed when the matching filter chain accepts it. Both chains are built on the first call and
     * then reused for every later entry of this command, so any state the filters keep spans the
     * whole response.
     */
    private void parseEntry(PregnancyFeed feed, JsonReader jsonReader, boolean asRecommended)
            throws IOException {
        if (mMainFilterChain == null) {
            mMainFilterChain = new FilterChain();
            // The base filter is added straight to the filter list and is also kept in the
            // baseFilter field, so it comes before every filter added through addFilter.
            mMainFilterChain.baseFilter = new BaseFilter();
            mMainFilterChain.filters.add(mMainFilterChain.baseFilter);
            // The date range filter is used only when both bounds are set; one bound alone adds no
            // range check.
            if (mStartTime != Long.MIN_VALUE && mEndTime != Long.MIN_VALUE) {
                mMainFilterChain.addFilter(new DateRangeFilter(mStartTime, mEndTime));
            }
            if (mDueDate != Long.MIN_VALUE) {
                DateTimeHelper helper = new DateTimeHelper(mDueDate);
                mDueDateFilter = new DueDateFilter(
                        new PregnancyWeekFilter(helper.getPregnancyWeek()),
                        new WeekListFilter(DateTimeHelper.getWeekList(helper.getPregnancyWeek()))
                );
                mMainFilterChain.addFilter(mDueDateFilter);
            }
            mMainFilterChain.addFilter(new DuplicateFilter());
            mMainFilterChain.addFilter(new AvailabilityFilter());
            mMainFilterChain.addFilter(new VisibilityFilter());
        }
        // The recommended chain has only the duplicate, availability and visibility filters; it
        // has no base, date range or due-date filter.
        if (mRecommendedFilterChain == null) {
            mRecommendedFilterChain = new FilterChain();
            mRecommendedFilterChain.addFilter(new DuplicateFilter());
            mRecommendedFilterChain.addFilter(new AvailabilityFilter());
            mRecommendedFilterChain.addFilter(new VisibilityFilter());
        }

        FeedItemType type = FeedItemType.UNKNOWN;
        // The sponsored flag lives on the shared main chain, so it is reset for each entry before
        // "IsSponsored" can set it. Without the reset, one sponsored entry would mark every later
        // entry too.
        mMainFilterChain.setSponsored(false /* Not sponsored by default */);

        String url = null;
        String title = null;
        String description = null;
        String image = null;
        String id = null;
        // If "DatePublished" is absent, the entry keeps Long.MIN_VALUE as its date.
        long published = Long.MIN_VALUE;
        int sortOrder = 0;
        Tag[] tags = null;
        RecommendedAttribute[] attributes = null;

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "Id":
                    id = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                    break;
                case "ContentType":
                    // Recommended entries are always typed RECOMMENDED_ARTICLE. The parsed type is
                    // only passed on when a main Entry is constructed.
                    if (asRecommended) {
                        type = FeedItemType.RECOMMENDED_ARTICLE;
                        jsonReader.skipValue();
                    } else {
                        type = ContentTypes.parse(jsonReader.nextString());
                    }
                    break;
                case "Url":
                    url = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                    break;
                case "PromoTitle":
                    // Recommended entries take their title from "PromoTitle" (an empty string when
                    // missing) and their description from "PromoDeck". Main entries take them from
                    // "Title" and "Description", and each list skips the other's keys.
                    if (asRecommended) {
                        title = ContentJsonUtils.nextStringOrDefault(jsonReader, "");
                        break;
                    } else {
                        jsonReader.skipValue();
                    }
                    break;
                case "Title":
                    if (!asRecommended) {
                        title = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                        break;
                    }
                    jsonReader.skipValue();
                    break;
                case "PromoDeck":
                    if (asRecommended) {
                        description = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                        break;
                    } else {
                        jsonReader.skipValue();
                    }
                    break;
                case "Description":
                    if (!asRecommended) {
                        description = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                        break;
                    }
                    jsonReader.skipValue();
                    break;
                case "IsSponsored":
                    // This is set on the main chain even for recommended entries; the recommended
                    // chain never receives the flag.
                    mMainFilterChain.setSponsored(jsonReader.nextBoolean());
                    break;
                case "Media":
                    // The image is the URL of the first media object whose MediaType is "Image".
                    // Once one is found, later elements are skipped unread. For example, the list
                    // [Video u0, Image u1, Image u2] gives u1.
                    image = null;
                    if (jsonReader.peek() != JsonToken.NULL) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            // An "Image" object whose Url is missing leaves image null, so the
                            // next object is still examined.
                            if (image == null) {
                                String mediaType = null;
                                String mediaUrl = null;
                                jsonReader.beginObject();
                                while (jsonReader.hasNext()) {
                                    switch (jsonReader.nextName()) {
                                        case "Url":
                                            mediaUrl = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                                            break;
                                        case "MediaType":
                                            mediaType = ContentJsonUtils.nextStringOrDefault(jsonReader, null);
                                            break;
                                        default:
                                            jsonReader.skipValue();
                                            break;
                                    }
                                }
                                jsonReader.endObject();
                                if ("Image".equals(mediaType)) {
                                    image = mediaUrl;
                                }
                            } else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                    break;
                case "DatePublished":
                    // Recommended entries take the current time run through DayCalculator. Main
                    // entries parse the server string with the yyyy-MM-dd'T'HH:mm:ss formatter.
                    if (asRecommended) {
                        // Always 'now'.
                        published = new DayCalculator().calculate(System.currentTimeMillis());
                        jsonReader.skipValue();
                    } else {
                        String datePublish = jsonReader.nextString();
                        published = DateUtils.parse(TAG, mDateFormat, datePublish);
                    }
                    break;
                case "SortOrder":
                    if (asRecommended) {
                        // The counter advances only for entries that carry "SortOrder", and it
                        // advances before filtering. Three such recommended entries get 0, 1 and
                        // 2, even if the second is later rejected.
                        sortOrder = mRecommendedCount++;
                        jsonReader.skipValue();
                    } else {
                        sortOrder = jsonReader.nextInt();
                    }
                    break;
                case "RecommendedAttributes":
                    if (asRecommended) {
                        attributes = parseAttributes(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                    break;
                case "Tags":
                    // For recommended entries there is no break, so control falls into default and
                    // the tags are skipped.
                    if (!asRecommended) {
                        if (jsonReader.peek() != JsonToken.NULL) {
                            Set<Tag> tagSet = new LinkedHashSet<>();
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                // Names are trimmed before lookup. Names the registry does not
                                // know are dropped, and the LinkedHashSet removes repeats while
                                // keeping first-seen order.
                                String tagName = jsonReader.nextString().trim();
                                Tag tag = TagRegistry.fromName(tagName);
                                if (tag != null) {
                                    tagSet.add(tag);
                                }
                            }
                            jsonReader.endArray();
                            // An array with no known tags gives null rather than an empty array.
                            int size = tagSet.size();
                            //noinspection ToArrayCallWithZeroLengthArrayArgument
                            tags = size > 0 ? tagSet.toArray(new Tag[size]) : null;
                        } else {
                            jsonReader.skipValue();
                            tags = null;
                        }
                        break;
                    }
                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // Parsed tags are put into the registry comparator's order; main entries that pass
        // filtering may have them replaced below.
        if (tags != null) {
            Arrays.sort(tags, TagRegistry.COMPARATOR);
        }

        PregnancyFeed.Entry entry;
        if (asRecommended) {
            entry = new PregnancyFeed.RecommendedEntry();
        } else {
            entry = new PregnancyFeed.Entry(type);
        }
        entry.title = title;
        entry.description = description;
        entry.datePublished = published;
        entry.id = id;
        entry.url = url;
        entry.imageUrl = image;
        entry.sortOrder = sortOrder;
        entry.tags = tags;

        if (asRecommended) {
            ((PregnancyFeed.RecommendedEntry) entry).attributes = attributes;
            // Recommended entries have their attributes attached before filtering, so the filters
            // see the complete entry.
            if (mRecommendedFilterChain.accept(entry)) {
                feed.addEntry(entry);
            }
        } else if (mMainFilterChain.accept(entry)){
            // When a due-date filter exists, an accepted main entry's tags are replaced by the
            // tags that filter holds after accepting it, so the server tags sorted above are
            // discarded.
            if (mDueDateFilter != null) {
                DueDateFilter dueDateFilter = mDueDateFilter;
                entry.tags = dueDateFilter.matchedTags.toArray(new Tag[dueDateFilter.matchedTags.size()]);
            }
            feed.addEntry(entry);
        }
    }

    /**
     * Returns null both for a JSON null value and for an empty array. Otherwise it returns the
     * attributes in server order, minus any the set treats as equal to an earlier one.
     */
    private static RecommendedAttribute[] parseAttributes(JsonReader jsonReader) throws IOException {
        RecommendedAttribute[] attributes = null;
        if (jsonReader.peek() != JsonToken.NULL) {
            Set<RecommendedAttribute> attrSet = new LinkedHashSet<>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                attrSet.add(parseAttribute(jsonReader));
            }
            jsonReader.endArray();
            int size = attrSet.size();
            if (size > 0) {
                //noinspection ToArrayCallWithZeroLengthArrayArgument
                attributes = attrSet.toArray(new RecommendedAttribute[size]);
            }
        } else {
            jsonReader.skipValue();
        }
        return attributes;
    }

    /**
     * Keys that are absent leave the attribute's defaults. A JSON null for "AttributeName" or
     * "Value" makes nextString throw IllegalStateException, which parseResponse reports as HTTP
     * 500.
     */
    private static RecommendedAttribute parseAttribute(JsonReader jsonReader) throws IOException {
        RecommendedAttribute attribute = new RecommendedAttribute();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "AttributeId":
                    attribute.id = jsonReader.nextInt();
                    break;
                case "AttributeName":
                    attribute.name = jsonReader.nextString();
                    break;
                case "Value":
                    attribute.value = jsonReader.nextString();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return attribute;
    }

    @Override
    protected final int getUrlResId() {
        // String resource holding the base URL that buildRequest appends the feed path to.
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with CREATOR, which reads the same four longs back in
        // this order.
        dest.writeLong(mUserId);
        dest.writeLong(mDueDate);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
    }

    /**
     * Returns the feed that parseResponse stored, or null when the bundle has no value under the
     * key.
     */
    public static PregnancyFeed getFeed(Bundle bundle) {
        return bundle.getParcelable(EXTRA_FEED_KEY);
    }
}
