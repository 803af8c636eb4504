/*
 * Fetches, page by page, the articles related to one topic from the community topics API. buildUrl
 * addresses the topic by its subtitle under the related-articles path. parseResponse reads the
 * "Articles" array through the inherited parseList, which hands each element to parseItem.
 * parseItem turns an article into a ContactInfo whose fields carry the article data, or into null
 * when the headline or URL is missing. deliverResult stores the finished FeedPage under EXTRA_FEED
 * with a SUCCESS status.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.ads2.ContactInfo;
import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import app.feed.model.Topic2;
import com.zennezo.utils.ParcelWebUriUtils;
import okhttp3.Request;

public final class RelatedArticlesRequest extends PagedCommand {

    public static final String EXTRA_FEED = RelatedArticlesRequest.class.getName() + "EXTRA_FEED";

    public static final Parcelable.Creator<RelatedArticlesRequest> CREATOR =
            new ParcelCreator(15);

    public final Topic2 topic;

    public RelatedArticlesRequest(Account account, Topic2 topic) {
        super(account, Integer.MAX_VALUE, 5);
        this.topic = topic;
    }

    public RelatedArticlesRequest(Parcel in) {
        super(in);
        topic = ParcelWebUriUtils.readNullableParcelable(in, Topic2.class.getClassLoader(), Topic2.class);
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        uriBuilder.appendEncodedPath("Community/api/v2/topics");
        // appendPath escapes the subtitle, so a value such as "a/b" becomes the single segment
        // a%2Fb. topic must not be null here.
        uriBuilder.appendPath("id").appendPath(topic.subtitle);
        uriBuilder.appendPath("related-articles");
        // Example: subtitle "42" gives <base>/Community/api/v2/topics/id/42/related-articles.
        String url = uriBuilder.build().toString();
        requestBuilder.url(url);
    }


    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class<?> getResponseClass() {
        // Matches the objects parseItem returns.
        return ContactInfo.class;
    }

    @Override
    public final void deliverResult(FeedPage feed, int statusCode, Bundle result) {
        result.putParcelable(EXTRA_FEED, feed);
        ResultStatus.SUCCESS.writeToBundle(statusCode, result);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat dateFormat, FeedPage feed) throws IOException {
        int itemCount = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Articles":
                    // Without an "Articles" field the count stays 0. If the field appears twice,
                    // the later count wins.
                    itemCount = parseList(reader, dateFormat, feed);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return itemCount;
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat dateFormat, int index) throws IOException {
        String headline = null;
        String desc = null;
        String link = null;
        String categoryId = null;
        String agoraImageId = null;

        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Headline":
                    // Headline, Url, Category and PageId are read with nextString, which accepts
                    // strings or numbers but throws IllegalStateException on a JSON null. Image is
                    // the only field checked for null.
                    headline = reader.nextString();
                    break;
                case "Url":
                    link = reader.nextString();
                    break;
                case "Image":
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "ImageLink":
                                    // Only ImageLink inside the Image object is kept, converted by
                                    // toAgoraImageUrl. Other keys are skipped so endObject lines
                                    // up.
                                    agoraImageId = ParcelWebUriUtils.toAgoraImageUrl(reader.nextString());
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    } else {
                        // Consumes the null Image value so the loop can read the next name.
                        reader.skipValue();
                    }
                    break;
                case "Category":
                    categoryId = reader.nextString();
                    break;
                case "PageId":
                    desc = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        ContactInfo contactInfo = null;
        // An article needs both a non-empty headline and a non-empty URL. Otherwise null is
        // returned for this element.
        if (!TextUtils.isEmpty(headline) && !TextUtils.isEmpty(link)) {
            contactInfo = new ContactInfo();
            // The ContactInfo fields hold article data: firstName is PageId, lastName the
            // headline, phone the category, email the article URL and address the image URL. Code
            // reading this feed must use the same mapping.
            contactInfo.firstName = desc;
            contactInfo.lastName = headline;
            contactInfo.phone = categoryId;
            contactInfo.email = link;
            contactInfo.address = agoraImageId;
        }
        return contactInfo;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // topic follows the superclass data, the order the parcel constructor reads it back.
        ParcelWebUriUtils.writeNullableParcelable(dest, topic, flags);
    }
}
