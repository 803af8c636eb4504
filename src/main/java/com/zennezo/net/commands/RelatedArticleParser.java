/*
 * Reads one related-article object into a RelatedArticle, or returns null for a JSON null or when
 * Headline or Url is empty. Fields are gathered into locals, the nested Image object is searched
 * only for ImageLink, and all other names are skipped. The result is built after endObject, with
 * Url going through fixContentUrl and a non-empty ImageLink through fixImageUrl.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.RelatedArticle;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;

/**
 * Reads one article that the content service relates to a discussion or an article.
 */
public final class RelatedArticleParser {

    /**
     * Only the static parse is meant to be used.
     */
    private RelatedArticleParser() {
    }

    /**
     * Reads {"PageId", "Headline", "Deck", "Url", "Image": {"ImageLink"}}.
     *
     * @return null for a JSON null or an article without a headline or URL.
     */
    @Nullable
    public static RelatedArticle parse(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String guid = null;
        String title = null;
        String description = null;
        String url = null;
        String imageUrl = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "PageId":
                    guid = ContentUtils.optString(reader, null);
                    break;
                case "Headline":
                    title = ContentUtils.optString(reader, null);
                    break;
                case "Deck":
                    description = ContentUtils.optString(reader, null);
                    break;
                case "Url":
                    url = ContentUtils.optString(reader, null);
                    break;
                case "Image":
                    // A null Image is consumed here, and the break leaves the switch before
                    // beginObject, which would throw on the null.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        break;
                    }
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if ("ImageLink".equals(reader.nextName())) {
                            imageUrl = ContentUtils.optString(reader, null);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // PageId isn't required, so the guid may be null in the result; this check comes after
        // endObject, so a rejected entry still leaves the reader aligned.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return null;
        }
        return new RelatedArticle()
                .setGuid(guid)
                .setTitle(title)
                .setDescription(description)
                .setUrl(UrlUtils.fixContentUrl(url))
                .setImageUrl(TextUtils.isEmpty(imageUrl) ? null : UrlUtils.fixImageUrl(imageUrl));
    }
}
