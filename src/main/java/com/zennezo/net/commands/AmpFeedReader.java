/*
 * Builds an AmpFeedItem from one JSON object of a feed. It reads the page id, article URL, title,
 * promo title, promo description and thumbnail URL, and skips every other key. Both URLs are
 * passed through UrlUtils.fixContentUrl. An object without a usable article URL yields null
 * instead of an item.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.AmpFeedItem;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;

public class AmpFeedReader {

    /**
     * The reader must be at the start of an object, and the whole object is consumed even when
     * null is returned. "Url" and "Title" use nextString, which fails on a JSON null, while the
     * other fields use optString with a null default.
     */
    public static AmpFeedItem read(JsonReader reader) throws IOException {
        String articleUrl = null;
        String imageUrl = null;
        String title = null;
        String promoTitle = null;
        String promoDescription = null;
        String pageId = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "PageId":
                    pageId = ContentUtils.optString(reader, null);
                    break;
                case "Url":
                    articleUrl = UrlUtils.fixContentUrl(reader.nextString());
                    break;
                case "Title":
                    title = reader.nextString();
                    break;
                case "PromoTitle":
                    promoTitle = ContentUtils.optString(reader, null);
                    break;
                case "PromoDek":
                    promoDescription = ContentUtils.optString(reader, null);
                    break;
                case "PrimaryThumbnailUrl":
                    imageUrl = UrlUtils.fixContentUrl(ContentUtils.optString(reader, null));
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // Returns null when "Url" is missing or empty. Callers have to drop null entries.
        if (TextUtils.isEmpty(articleUrl)) {
            return null;
        }
        return new AmpFeedItem().setId(pageId)
                .setUrl(articleUrl)
                .setImageUrl(imageUrl)
                .setTitle(title)
                .setPromoTitle(promoTitle)
                .setPromoDescription(promoDescription);
    }
}
