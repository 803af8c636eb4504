/*
 * Builds the daily content feed request for one mode, child and due or birth date, then turns the
 * JSON reply into a list of feed cards stored in the result Bundle. appendJsonParams checks that
 * the account status fits the requested mode before it picks the week number and sets the URL, and
 * it throws before the request is built when they do not fit. processJsonResponse walks the "List"
 * array and hands each element to parseItem. parseItem fills a ContentSource card and runs it past
 * a filter chain that is created on first use and kept in the filters field. Cards that pass get
 * their list index as priority. The command travels between components as a Parcelable, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import app.account.AccountUtil;
import app.account.UserState;
import app.ads2.AdPlacement;
import app.ads2.ContentSource;
import app.bridge.status.ResultStatus;
import app.consent.util.Logger2;
import app.error.MappingUtils;
import app.feed.FeedFilter;
import app.helpers.ConfigHelpers;
import app.log.CrashLog;
import app.sync2.ProviderUtils;

import com.zennezo.net.commands.RequestInterruptedException;
import com.zennezo.ui.fragment.FragmentCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyTimeline;

import content.articles.ArticleImage;
import content.articles.ArticleLink;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A parcelable request command: its five constructor values are final and go into the query
 * string, while filters is the only state that changes after construction.
 */
public final class DailyFeedCommand extends JsonCommand {

    /**
     * Bundle key under which processJsonResponse stores the parsed card list; prefixing it with
     * the class name keeps it apart from other commands' extras in a shared Bundle.
     */
    public static final String EXTRA_FEED = DailyFeedCommand.class.getName() + "EXTRA_FEED";

    public static final Parcelable.Creator<DailyFeedCommand> CREATOR = new TypedParcelCreator(4);

    /**
     * Feed mode; getApiValue turns it into the request's mode parameter, and appendJsonParams
     * checks it against the account status.
     */
    public final AdPlacement mode;
    /**
     * User id as sent to the server; the constructors store -1 as 0.
     */
    public final long userId;
    /**
     * Child id; when -1 is passed, it is replaced by a non-positive value derived from birthDate
     * (see the constructors).
     */
    public final long childId;
    /**
     * Due or birth date in epoch milliseconds; Long.MIN_VALUE makes appendJsonParams reject the
     * request.
     */
    public final long birthDate;
    /**
     * Only when true can a parsed video link stay enabled (see the end of parseItem).
     */
    public final boolean filtered;
    /**
     * Filter chain that parseItem creates the first time it runs and then reuses for every later
     * item; it is never written to the parcel.
     */
    public FragmentCallbacks filters;

    /**
     * Reads fields in the order writeToParcel writes them (mode name, userId, childId, birthDate,
     * filtered), so changing one side breaks the other; the same -1 normalisation as the main
     * constructor is applied again.
     */
    public DailyFeedCommand(@NonNull Parcel parcel) {
        mode = AdPlacement.valueOf(parcel.readString());
        long userId = parcel.readLong();
        long childId = parcel.readLong();
        long birthDate = parcel.readLong();
        this.userId = (userId == -1L) ? 0L : userId;
        // Same childId rule as the main constructor: -1 is replaced by the low 32 bits of
        // birthDate made non-positive, so a value of 5 becomes -5 and -7 stays -7.
        this.childId = (childId == -1L) ? (int) birthDate > 0 ? -(int) birthDate : (int) birthDate : childId;
        this.birthDate = birthDate;
        this.filtered = parcel.readInt() != 0;
    }

    /**
     * The normalisation here matches the Parcel constructor, so a command rebuilt from a parcel
     * holds the same ids as the original.
     */
    public DailyFeedCommand(AdPlacement mode, long userId, long childId, long birthDate, boolean filtered) {
        this.mode = mode;
        this.userId = (userId == -1L) ? 0L : userId;
        // Example: childId -1 with (int) birthDate 12 gives -12; any other childId is kept as
        // given.
        this.childId = (childId == -1L) ? (int) birthDate > 0 ? -(int) birthDate : (int) birthDate : childId;
        this.birthDate = birthDate;
        this.filtered = filtered;
    }

    @Override
    public final int getUrlResId() {
        return 2132019516;
    }

    @Override
    public final void appendJsonParams(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) {
        // An unset date stops the request here, before any path or parameter is added.
        if (birthDate == Long.MIN_VALUE) {
            throw new RequestInterruptedException("Invalid due date " + birthDate);
        }
        uriBuilder.appendEncodedPath("ContentFeed/api/V2/DailyFeed");
        uriBuilder.appendQueryParameter("mode", getApiValue(mode));
        uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
        uriBuilder.appendQueryParameter("childId", String.valueOf(childId));
        // SimpleDateFormat uses the device's default time zone, so the sent day is the local
        // calendar day of birthDate.
        uriBuilder.appendQueryParameter("childBirthDate", new SimpleDateFormat("MM-dd-yyyy", Locale.US).
                format(new Date(birthDate)));

        final long now = System.currentTimeMillis();
        // The timeline is built from the same `now` for both week branches below, so both see one
        // fixed moment.
        final PregnancyProgress tm = birthDate != Long.MIN_VALUE ? new PregnancyTimeline(birthDate, now) : PhotoTransform.TYPE_ONE;
        // The account status decides which mode may be asked for; a mismatch throws before the
        // week parameter or the URL is set.
        final UserState status = AccountUtil.getProfile(context).getMode();
        int weekNumber;
        // Ordinal 5 only serves the pregnancy mode, ordinals 6 and 7 only the child mode
        switch (status.ordinal()) {
        case 5:
            if (mode != AdPlacement.PREGNANCY) {
                throw new RequestInterruptedException("No content for status=" + status + ", mode=" + mode);
            }
            // Pregnancy week, computed by MappingUtils.getPageCount from the timeline with 7.
            weekNumber = MappingUtils.getPageCount(tm, 7);
            break;
        case 6:
        case 7:
            if (mode != AdPlacement.CHILD) {
                throw new RequestInterruptedException("No content for status=" + status + ", mode=" + mode);
            }
            // Child week: the timeline's getWeeksSinceDueDate value divided by 7 with integer
            // division, so 13 gives 1.
            weekNumber = tm.getWeeksSinceDueDate() / 7;
            break;
        default:
            throw new RequestInterruptedException("No content for status=" + status + ", mode=" + mode);
        }
        uriBuilder.appendQueryParameter("week", String.valueOf(weekNumber));
        // This is a second clock read, separate from `now`, so around midnight this date and the
        // week above can refer to different days.
        uriBuilder.appendQueryParameter("currentAppDate", new SimpleDateFormat("MM-dd-yyyy", Locale.US)
                .format(new Date(System.currentTimeMillis())));
        uriBuilder.appendQueryParameter("contentVersion", "beta");
        uriBuilder.appendQueryParameter("videoProvider", "jwplayer");
        // The request URL is set only after every parameter is appended; any earlier throw leaves
        // the request builder without this URL.
        requestBuilder.url(uriBuilder.build().toString());
    }

    @Override
    public final void processJsonResponse(int argsHashCode, @NonNull Response request,
                                          @NonNull ResponseBody response, @NonNull Bundle result) throws IOException {
        // Held outside the try so the finally block can close the reader even when parsing fails
        // part way.
        JsonReader reader = null;
        ArrayList<Parcelable> items = null;
        try {
            reader = openJsonReader(response);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Only "List" is read; each time the key appears, items is replaced with a fresh
                // list, so if it appears twice the last one wins.
                if ("List".equals(name)) {
                    items = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        parseItem(reader, items);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // A reply with no "List" key counts as an error with status 400, even if the JSON was
            // well formed; an empty array still succeeds with an empty list.
            if (items != null) {
                result.putParcelableArrayList(EXTRA_FEED, items);
                ResultStatus.SUCCESS.writeToBundle(argsHashCode, result);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_BAD_REQUEST, result);
            }
        } catch (IllegalStateException | AssertionError e) {
            logFailure("Unable to parse pregnancy feed", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Reads one feed element into a ContentSource and adds it to items only if every filter
     * accepts it; rejected elements leave items unchanged. The reader must be positioned at the
     * element's opening brace, and returns just after its closing brace.
     */
    public final void parseItem(@NonNull JsonReader reader, @NonNull ArrayList<Parcelable> items) throws IOException {
        // Ranks the title source so that a Headline beats a PromoTitle whatever their order:
        // PromoTitle sets rank 0, Headline rank 1, and a lower-ranked value never replaces a
        // higher one. The first non-empty Headline is kept, because a later one fails 1 > 1.
        int titleRating = Integer.MIN_VALUE;
        String id = null;
        String url = null;
        String title = null;
        String description = null;
        // Holds Category at index 0 and Sub-Category at index 1; if either repeats, the last value
        // wins.
        String[] names = new String[2];
        String templateName = null;
        String articleType = null;
        String sourceType = null;
        // Card type passed to ContentSource: 2 for a "recommended" source, 1 otherwise, including
        // when ContentSource is absent.
        int mediaType = 1;
        String sourceName = null;
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<ArticleImage> mediaImages = new ArrayList<>();
        final ArrayList<ArticleLink> mediaVideoLinks = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "Id":
                    id = ProviderUtils.readString(reader, null);
                    break;
                case "Url":
                    url = ParcelWebUriUtils.normalizeUrl(ProviderUtils.readString(reader, null));
                    break;
                case "Headline": {
                    String headline = ProviderUtils.readString(reader, null);
                    // Empty headlines are ignored, so a PromoTitle can still supply the title.
                    if (1 > titleRating && !TextUtils.isEmpty(headline)) {
                        title = headline;
                        titleRating = 1;
                    }
                    break;
                }
                case "PromoTitle": {
                    String promoTitle = ProviderUtils.readString(reader, null);
                    if (0 > titleRating && !TextUtils.isEmpty(promoTitle)) {
                        title = promoTitle;
                        titleRating = 0;
                    }
                    break;
                }
                case "PromoDeck":
                    description = ProviderUtils.readString(reader, null);
                    break;
                case "Attributes":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each attribute object is read whole before being applied, because
                        // AttributeName may come before or after Value.
                        reader.beginObject();
                        String attributeName = null;
                        String value = null;
                        while (reader.hasNext()) {
                            key = reader.nextName();
                            switch (key) {
                                case "Value":
                                    // nextString throws IllegalStateException on a JSON null,
                                    // which processJsonResponse reports as error status 500.
                                    value = reader.nextString();
                                    break;
                                case "AttributeName":
                                    attributeName = reader.nextString();
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        if (attributeName != null && value != null) {
                            switch (attributeName) {
                                case "Category":
                                    names[0] = value;
                                    break;
                                case "Sub-Category":
                                    names[1] = value;
                                    break;
                                case "Content Identifier":
                                    // Only non-empty content identifiers are collected; they later
                                    // decide isTrackingAllowed and fill the card's items.
                                    if (!TextUtils.isEmpty(value)) {
                                        ids.add(value);
                                    }
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                case "TemplateName":
                    templateName = ProviderUtils.readString(reader, null);
                    break;
                case "ArticleType":
                    articleType = ProviderUtils.readString(reader, null);
                    break;
                case "Media":
                    // A null Media value is skipped; the image sort below runs only when an array
                    // was read.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            String mediaUrl = null;
                            String mediaRole = null;
                            String mediaKind = null;
                            // Fresh per media object, so attributes from one image or video never
                            // leak into the next.
                            HashMap<String, String> mediaAttributes = new HashMap<>();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                key = reader.nextName();
                                switch (key) {
                                    case "Name":
                                        mediaRole = ProviderUtils.readString(reader, null);
                                        break;
                                    case "MediaType":
                                        mediaKind = ProviderUtils.readString(reader, null);
                                        break;
                                    case "Url":
                                        mediaUrl = ProviderUtils.readString(reader, null);
                                        break;
                                    case "Attributes":
                                        if (reader.peek() == JsonToken.NULL) {
                                            reader.skipValue();
                                        } else {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                reader.beginObject();
                                                String attributeName = null;
                                                String attributeValue = null;
                                                while (reader.hasNext()) {
                                                    switch (reader.nextName()) {
                                                        case "AttributeName":
                                                            attributeName = ProviderUtils.readString(reader, null);
                                                            break;
                                                        case "Value":
                                                            attributeValue = ProviderUtils.readString(reader, null);
                                                            break;
                                                        default:
                                                            reader.skipValue();
                                                            break;
                                                    }
                                                }
                                                reader.endObject();
                                                // Attributes with an empty name are dropped; a
                                                // repeated name overwrites the earlier value.
                                                if (!TextUtils.isEmpty(attributeName)) {
                                                    mediaAttributes.put(attributeName, attributeValue);
                                                }
                                            }
                                            reader.endArray();
                                        }
                                        break;
                                    default:
                                        reader.skipValue();
                                        break;
                                }
                            }
                            reader.endObject();
                            // Media without a MediaType is ignored, as is any type other than
                            // Image or Video.
                            if (!TextUtils.isEmpty(mediaKind)) {
                                switch (mediaKind) {
                                    case "Image":
                                        if (!TextUtils.isEmpty(mediaUrl)) {
                                            ArticleImage image = new ArticleImage();
                                            image.url = mediaUrl;
                                            // Image role code: Secondary gives 0, Primary gives 1,
                                            // and a missing or other role gives 2.
                                            int imageType = 2;
                                            if (!TextUtils.isEmpty(mediaRole)) {
                                                switch (mediaRole) {
                                                    case "Secondary":
                                                        imageType = 0;
                                                        break;
                                                    case "Primary":
                                                        imageType = 1;
                                                        break;
                                                }
                                            }
                                            image.imageType = imageType;
                                            mediaImages.add(image);
                                        }
                                        break;
                                    case "Video": {
                                        String videoId = mediaAttributes.get("VideoId");
                                        String providerId = mediaAttributes.get("Provider");
                                        // A video is kept only with a non-empty VideoId and a
                                        // provider that Logger2.isSupportedProvider accepts.
                                        if (!TextUtils.isEmpty(videoId) && Logger2.isSupportedProvider(providerId)) {
                                            mediaVideoLinks.add(new ArticleLink(providerId, videoId));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        reader.endArray();
                        // Sorts the images with the ContentJsonParser comparator; the first two
                        // entries after sorting become imageUrl and linkUrl below.
                        Collections.sort(mediaImages, ContentJsonParser.EMPTY_FACTORY);
                    }
                    break;
                case "ContentType":
                    sourceName = ProviderUtils.readString(reader, null);
                    break;
                case "ContentSource":
                    sourceType = ProviderUtils.readString(reader, null);
                    // A missing source and an unknown source both fall back to type 1 and are
                    // logged; "curated-feed" also gives 1 but is not logged.
                    if (sourceType == null) {
                        CrashLog.logError("SourceTypeUtils", "Unknown source type is NULL");
                        mediaType = 1;
                    } else if (sourceType.equals("recommended")) {
                        mediaType = 2;
                    } else {
                        if (!sourceType.equals("curated-feed")) {
                            CrashLog.logError("SourceTypeUtils", "Unknown source type: ".concat(sourceType));
                        }
                        mediaType = 1;
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Computed once from the collected content identifiers and used both for each video link
        // and for the card itself.
        final boolean isTrackingAllowed = CommonUtils.isTrackingAllowed(ids);
        for (ArticleLink videoLink : mediaVideoLinks) {
            // A video link stays enabled only if it already was, tracking is allowed, and this
            // command was built with filtered true.
            videoLink.enabled = videoLink.enabled && isTrackingAllowed && filtered;
        }
        final ContentSource item = new ContentSource(mediaType);
        item.sourceName = sourceName;
        item.sourceUrl = sourceType;
        item.position = ConfigHelpers.mapTemplateToCode(templateName, articleType);
        // Cleared first, so the card's items hold exactly this element's identifiers.
        item.items.clear();
        item.items.addAll(ids);
        item.displayName = names[0];
        item.subtitle = names[1];
        // Only the first accepted video link is attached; any further links are dropped.
        item.image = !mediaVideoLinks.isEmpty() ? mediaVideoLinks.get(0) : null;
        item.title = title;
        item.description = description;
        item.url = id;
        item.name = url;
        item.imageUrl = !mediaImages.isEmpty() ? mediaImages.get(0).url : null;
        // The second image after sorting, or null when fewer than two images were read.
        item.linkUrl = mediaImages.size() > 1 ? mediaImages.get(1).url : null;
        item.enabled = isTrackingAllowed;

        // Lazy creation means the filter chain is built once per command and shared by all items
        // of every response it parses.
        if (this.filters == null) {
            this.filters = createFilters();
        }

        Iterator iterator = ((LinkedList) filters.rules).iterator();
        while (iterator.hasNext()) {
            // Filters run in the order createFilters added them, and the first rejection ends the
            // method before the card is added.
            if (!((FeedFilter) iterator.next()).accept(item)) {
                return;
            }
        }

        // Priority is the card's index in the list: the first accepted card gets 0, the next 1,
        // counting only cards that passed the filters.
        item.priority = items.size();
        items.add(item);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode.name());
        dest.writeLong(userId);
        dest.writeLong(childId);
        dest.writeLong(birthDate);
        dest.writeBoolean(filtered);
    }

    /**
     * The feed's name in the request's mode parameter (the content service's daily feed modes, as
     * DailyFeedMode names them; the native article placement is the sublanding feed).
     */
    public static String getApiValue(AdPlacement mode) {
        // Any placement without its own case, including any added later, is sent as "twins".
        switch (mode) {
            case PREGNANCY:
                return "pregnancy";
            case CHILD:
                return "child";
            case HEALING:
                return "healing";
            case NATIVE_ARTICLE:
                return "sublanding";
            case TRYING_TO_CONCEIVE:
                return "ttc";
            default:
                return "twins";
        }
    }

    /**
     * Builds a fresh chain each time it is called; parseItem keeps the first one in the filters
     * field.
     */
    public static FragmentCallbacks createFilters() {
        final FragmentCallbacks rv = new FragmentCallbacks(12);
        // The order of these four rules is the order parseItem checks them.
        rv.addRule(new FeedFilter(1));
        rv.addRule(new FeedFilter(3));
        rv.addRule(new FeedFilter(0));
        rv.addRule(new FeedFilter(2));
        return rv;
    }

}
