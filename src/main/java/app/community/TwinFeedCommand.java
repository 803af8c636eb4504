/*
 * Fetches the filtered article list for the Pregnancy/Multiples category and returns it as
 * ContentSource entries. appendJsonParams builds the URL with fixed category query parameters.
 * processJsonResponse reads the top-level object and passes each element of its Articles array to
 * parseArticle. parseArticle maps one article, runs it through the rules in filters (built on
 * first use) and appends it only if all rules accept it. An Articles array that is present, even
 * if empty, gives success; a missing or null one gives HTTP 400, and a parse error gives HTTP 500.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.ads2.ContentSource;
import app.bridge.status.ResultStatus;
import app.sync2.ProviderUtils;

import com.zennezo.R;
import com.zennezo.ui.fragment.FragmentCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import content.articles.ArticleImage;

import app.feed.FeedFilter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * twins Filtered Feed Command
 */
public final class TwinFeedCommand extends JsonCommand {

    private static final String PATH_SEGMENT_API = "CMSContent/api/v1/pagelist/filtered";

    private static final String CATEGORY = "Pregnancy";
    private static final String SUBCATEGORY = "Multiples";

    /**
     * Get feed contents
     */
    public static final String EXTRA_FEED = TwinFeedCommand.class.getName().concat("EXTRA_FEED");

    /**
     * When false, every item is marked disabled whatever its identifiers are.
     */
    public final boolean requireIdentifiers;
    /**
     * Filter set shared by all articles of one response; parseArticle creates it on first use, and
     * it is not written to the parcel.
     */
    public FragmentCallbacks filters;

    public TwinFeedCommand(boolean requireIdentifiers) {
        this.requireIdentifiers = requireIdentifiers;
    }

    /**
     * Only requireIdentifiers is restored, so filters start as null and are rebuilt on first use.
     */
    public TwinFeedCommand(Parcel in) {
        requireIdentifiers = ParcelWebUriUtils.readBoolean(in);
    }

    @Override
    public final int getUrlResId() {
        return R.string.base2_url;
    }

    @Override
    public final void appendJsonParams(Uri.Builder uri, Request.Builder request) {
        // Uri.Builder encodes the query, giving for example
        // ...?category=Pregnancy&subcategory=Multiples.
        uri.appendEncodedPath(PATH_SEGMENT_API)
                .appendQueryParameter("category", CATEGORY)
                .appendQueryParameter("subcategory", SUBCATEGORY);
        request.url(uri.build().toString());
    }

    @Override
    public final void processJsonResponse(int resultCode, Response request, ResponseBody response, Bundle container) throws IOException {
        JsonReader json = null;
        try {
            // Parse the json string
            json = JsonCommand.openJsonReader(response);

            json.beginObject();
            // Iterate through the items
            ArrayList<ContentSource> contents = null;
            while (json.hasNext()) {
                final String key = json.nextName();
                switch (key) {
                case "Articles":
                    if (json.peek() == JsonToken.NULL) {
                        json.skipValue();
                    } else {
                        contents = new ArrayList<>();
                        json.beginArray();
                        while (json.hasNext()) {
                            parseArticle(json, contents);
                        }
                        json.endArray();
                    }
                    break;
                default:
                    json.skipValue();
                    break;
                }
            }
            json.endObject();

            // An empty Articles array, or one in which the filters rejected every item, still
            // counts as success with an empty list.
            if (contents != null) {
                container.putParcelableArrayList(EXTRA_FEED, contents);
                ResultStatus.SUCCESS.writeToBundle(resultCode, container);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_BAD_REQUEST, container);
            }
        } catch (IllegalStateException | AssertionError error) {
            logFailure("Unable to parse twin feed", error);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, container);
        } finally {
            CommonUtils.closeQuietly(json);
        }
    }

    public final void parseArticle(JsonReader json, ArrayList<ContentSource> out) throws IOException {
        String title = null;
        String description = null;
        String pageId = null;
        String webAddress = null;
        String imageUrl = null;
        boolean hasVideo = false;

        final ArrayList<String> items = new ArrayList<>();
        json.beginObject();
        while (json.hasNext()) {
            switch (json.nextName()) {
            case "Title":
                title = ProviderUtils.readString(json, null);
                break;
            case "Deck":
                description = ProviderUtils.readString(json, null);
                break;
            case "PageId":
                // nextString throws IllegalStateException on a null PageId, which fails the whole
                // response through the catch in processJsonResponse.
                pageId = json.nextString();
                break;
            case "ArticleUrl":
                webAddress = ProviderUtils.readString(json, null);
                break;
            case "ContentIdentifiers":
                if (json.peek() == JsonToken.NULL) {
                    json.skipValue();
                } else {
                    json.beginArray();
                    while (json.hasNext()) {
                        // Null or empty identifiers are dropped.
                        final String id = ProviderUtils.readString(json, null);
                        if (!TextUtils.isEmpty(id)) {
                            items.add(id);
                        }
                    }
                    json.endArray();
                }
                break;
            case "Image":
                // A missing image leaves imageUrl null.
                final ArticleImage image = ResponseParsers.readImage(json);
                imageUrl = image != null ? image.url : null;
                break;
            case "HasVideo":
                hasVideo = json.nextBoolean();
                break;
            default:
                json.skipValue();
                break;
            }
        }
        json.endObject();

        // The item is enabled only when identifiers are required and isTrackingAllowed accepts the
        // collected ids.
        final boolean enabled = requireIdentifiers && CommonUtils.isTrackingAllowed(items);

        // Convert to ContentSource.
        final ContentSource contentSource = new ContentSource(1);
        contentSource.position = (hasVideo) ? 131073 : 0;
        // Cleared first so the source holds exactly this article's identifiers.
        contentSource.items.clear();
        contentSource.items.addAll(items);
        contentSource.displayName = CATEGORY;
        contentSource.subtitle = SUBCATEGORY;
        contentSource.title = title;
        contentSource.description = description;
        // The page id goes into url, while the normalized article address goes into name.
        contentSource.url = pageId;
        contentSource.name = ParcelWebUriUtils.normalizeUrl(webAddress);
        contentSource.imageUrl = imageUrl;
        contentSource.enabled = enabled;

        if (filters == null) {
            filters = DailyFeedCommand.createFilters();
        }
        // Every filter has to accept the item
        final Iterator<?> iterator = ((LinkedList<?>) filters.rules).iterator();
        while (iterator.hasNext()) {
            if (!((FeedFilter) iterator.next()).accept(contentSource)) {
                return;
            }
        }
        // priority is the index within out, so accepted articles are numbered 0, 1, 2 in response
        // order with no gaps for rejected ones.
        contentSource.priority = out.size();
        out.add(contentSource);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the flag is written, which matches the Parcel constructor.
        dest.writeBoolean(requireIdentifiers);
    }

    public static final Parcelable.Creator<TwinFeedCommand> CREATOR = new ParcelCreator(24);
}
